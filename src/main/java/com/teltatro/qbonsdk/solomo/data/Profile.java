package com.teltatro.qbonsdk.solomo.data;

/**
 * A sign-in or profile reply: the envelope plus "member". Model also keeps it, as this same JSON,
 * in the stored profile.
 */
public class Profile extends BaseResponse {
	private Member member;

	public Member getMember() {
		return member;
	}
}
