/*
 * Builds answer JSON strings and checks how Result.parse types them. err_no, status and end_flag
 * choose the result class, and toBundle exposes the nbest list and the sid.
 */
package com.cm.speech.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server answers: partial, final or error, by status, end flag and error number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultTest {

    /**
     * Only err_no, status and end_flag vary. Every answer carries sid "s1", the two-entry nbest
     * list and the error text "busy", which the exception message must quote.
     */
    private static String answer(int errNo, int status, int endFlag) {
        return "{\"asr_param\":{\"sid\":\"s1\",\"idx\":3,\"err_no\":" + errNo + ",\"status\":" + status
                + ",\"pkg_type\":\"asr\",\"end_flag\":" + endFlag + ",\"error\":\"busy\"},"
                + "\"asr_content\":{\"nbest\":[\"one\",\"two\"],\"backend\":\"\"}}";
    }

    @Test
    public void answersAreTypedByStatusAndEndFlag() throws Exception {
        // Status 1 with end flag 0 is a partial: it is a RunningResult but not a FinalResult, and
        // its bundle turns the nbest array into the results_recognition list.
        Result.JsonResult partial = Result.parse(answer(0, 1, 0));
        assertTrue(partial instanceof Result.RunningResult && !(partial instanceof Result.FinalResult));
        assertEquals("[one, two]", partial.toBundle().getStringArrayList("results_recognition").toString());
        assertEquals("s1", partial.toBundle().getString("sid"));

        // Status 5 gives a final result only with end_flag 1; with end_flag 0 it stays running,
        // and status 0 gives a StubResult.
        assertTrue(Result.parse(answer(0, 5, 1)) instanceof Result.FinalResult);
        assertTrue(Result.parse(answer(0, 5, 0)) instanceof Result.RunningResult);
        assertTrue(Result.parse(answer(0, 0, 0)) instanceof Result.StubResult);

        // A nonzero err_no takes precedence over status 1, and the exception message joins the
        // number with the error text, as in "3001, busy".
        Result.ExceptionResult error = (Result.ExceptionResult) Result.parse(answer(3001, 1, 0));
        assertEquals(3001, error.errorNo);
        assertTrue(error.getException().getMessage().contains("3001, busy"));
    }
}
