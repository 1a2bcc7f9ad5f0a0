/*
 * Customer-support form. init fills the five question-type labels and gets the SolomoSelf client
 * and the GPS manager from the shared model. A tap on the question-type row or its text opens a
 * list dialog that writes the chosen label into the text. Send first calls
 * model.initSolomoWithSelf, and only its callback validates the form. A valid form gets device
 * details appended and is posted with the current location. Success shows a dialog whose button
 * goes back, and failure shows the server's message.
 */
package com.teltatro.qbonsdk.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.SpInfo;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.ContactQbonLayout;

public class ContactQbonFragment extends BaseFragment {
	
	/**
	 * Separator placed between the user's message and the appended device details.
	 */
	private static final String CONTACT_DEVICE_CONNECT_STRING = "###";
    private ContactQbonLayout contactLayout;
    private SolomoSelf solomoSelf;
    private GpsManager gpsManager;
    /**
     * Five slots, one for each label set in init; the list dialog's index callback reads from this
     * array.
     */
    private String[] questionArray = new String[5];
	
	@Override
	public ViewGroup getLayout() {
		return contactLayout;
	}
	
	@Override
	protected void setLayout() {
		
		contactLayout = new ContactQbonLayout(context);
	}

	@Override
	protected void setListener() {
		
		contactLayout.backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragmentState.onBack();
			}
		});
		
		contactLayout.questionTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CustomDialog customDialog = new CustomDialog(getActivity());
				customDialog.setList(questionArray, new CustomDialog.IDialogIndexBack() {
					
					@Override
					public void onclick(int index) {
						contactLayout.questionTypeText.setText(questionArray[index]);
					}
				});
				
				customDialog.showDialog();
			}
		});
		
		// Registering a click listener makes the text view clickable, so it takes its own taps
		// before the row does and needs the same handler.
		contactLayout.questionTypeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CustomDialog customDialog = new CustomDialog(getActivity());
				customDialog.setList(questionArray, new CustomDialog.IDialogIndexBack() {
					
					@Override
					public void onclick(int index) {
						contactLayout.questionTypeText.setText(questionArray[index]);
					}
				});
				
				customDialog.showDialog();
			}
		});
		
		contactLayout.sendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Validation and sending wait for the model to finish setting up the client.
				model.initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {
			
					@Override
					public void call() {
						
						checkContactInfoVaild();
					}
				});
			}
		});
	}
	
	private void checkContactInfoVaild() {
		
		String email = contactLayout.mailEditText.getText().toString();
		String mobile = contactLayout.mobileEditText.getText().toString();
		String questionType = contactLayout.questionTypeText.getText().toString();
		String content = contactLayout.contentText.getText().toString();

		// Checks run in this order and stop at the first failure, so only one message is shown for
		// each tap on send.
		if(TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
			
			showSimpleDialog(context.getString(R.string.qbon_contact_qbon_mail_mobile_either));
		} else if(TextUtils.isEmpty(questionType))  {
			
			showSimpleDialog(context.getString(R.string.qbon_contact_qbon_choose_question_type));
		} else if(TextUtils.isEmpty(content))  {
			
			showSimpleDialog(context.getString(R.string.qbon_contact_qbon_enter_content));
		} else if(TextUtils.isEmpty(mobile) && !SolomoUtil.isValidEmail(email)) {

			showSimpleDialog(context.getString(R.string.qbon_contact_qbon_email_invaild));
		} else {
			
			//取得問題回報裝置與系統資訊
			SpInfo spInfo = new SpInfo(getActivity());
			String deviceString = spInfo.getString("qbon_string_device_record");
			
			// Device details are added only when a device record was stored earlier; content "Hi"
			// becomes "Hi###MAKER-MODEL-23" followed by that record.
			if(!TextUtils.isEmpty(deviceString)) {
				
				String connectString = "";
				connectString += 
						CONTACT_DEVICE_CONNECT_STRING + 
						Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.SDK_INT;
				
				//message 內容加上裝置與系統資訊
				content += connectString + deviceString;
			}
			
			sendQuestion(email, mobile, questionType, content);
		}
	}
	
	private void sendQuestion(String email, String phone, String subject, String description) {
		
		showProgressBar();

		solomoSelf.customerServiceCenter(email, phone, subject, description, 
				gpsManager.getLocation(), new ApiHandler(getActivity(), this) {

			@Override
			public void onSuccess(String json_body) {
				 
				dismissProgressBar();
				showSimpleDialog(context.getString(R.string.qbon_contact_qbon_resposne_success), 
						new CustomDialog.IDialogBack() {
					
					@Override
					public void onclick() {
						// The screen is left only after the user closes the success dialog.
						fragmentState.onBack();
					}
				});
			}

			@Override
			public void onFail(BaseResponse error_body) {
				
				dismissProgressBar();
				// Failure keeps the form on screen, so the user can edit it and send again.
				showSimpleDialog(error_body.getMessage());
			}
		});
	}

	@Override
	protected void init() {
		questionArray[0] = context.getString(R.string.qbon_contact_type_register_login);
		questionArray[1] = context.getString(R.string.qbon_contact_type_mobile_system);
		questionArray[2] = context.getString(R.string.qbon_contact_type_app_use_problem);
		questionArray[3] = context.getString(R.string.qbon_contact_type_register_store_info);
		questionArray[4] = context.getString(R.string.qbon_contact_type_option_suggest);
		
		solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
		gpsManager = model.getGpsManager(context);
	}

	@Override
	protected void onPageVisible() {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
		// All three input fields are cleared of the soft keyboard, since any of them may have
		// focus.
		ViewUtil.closeInputSoft(context, contactLayout.mailEditText);
		ViewUtil.closeInputSoft(context, contactLayout.contentText);
		ViewUtil.closeInputSoft(context, contactLayout.mobileEditText);
	}

	@Override
	protected void onPageInVisible() {
		
		ViewUtil.closeInputSoft(context, contactLayout.mailEditText);
		ViewUtil.closeInputSoft(context, contactLayout.contentText);
		ViewUtil.closeInputSoft(context, contactLayout.mobileEditText);
	}

}
