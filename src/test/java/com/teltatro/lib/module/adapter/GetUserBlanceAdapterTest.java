package com.teltatro.lib.module.adapter;

import static org.junit.Assert.assertEquals;

import com.belnevio.android.teltatro.AppTestRunner;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.result.TradingResult;

import org.junit.Test;
import org.junit.runner.RunWith;

/** T5: the member balance reply becomes the balance shown to the user. */
@RunWith(AppTestRunner.class)
public class GetUserBlanceAdapterTest {

    @Test
    public void balanceReplyBecomesTradingResult() {
        GetUserBlanceAdapter adapter = new GetUserBlanceAdapter();
        adapter.build(200, "{\"Status\":\"OK\",\"Data\":{\"Amount\":120,\"Despoit\":100,\"Withdraw\":20}}");

        assertEquals(HrHttpStatus.Correct, adapter.getStatus());
        TradingResult result = adapter.getData();
        assertEquals(120, result.getAmount());
        assertEquals(100, result.getDeposit());
        assertEquals(20, result.getReimburse());
    }

    @Test
    public void replyWithoutDataFailsAndBrokenBodyIsParseError() {
        GetUserBlanceAdapter noData = new GetUserBlanceAdapter();
        noData.build(200, "{\"Status\":\"Fail\"}");
        assertEquals(HrHttpStatus.Fail, noData.getStatus());

        GetUserBlanceAdapter broken = new GetUserBlanceAdapter();
        broken.build(200, "{not json");
        assertEquals(HrHttpStatus.ParseError, broken.getStatus());
    }
}
