/*
 * Each constant carries its numeric status; getStatusCode gives 200 for OK.
 */
package ymst.android.sylalix.api.util;

/**
 * HTTP status codes the API answers with.
 */
public enum ResponseCode {

    OK(200);

    private int mStatusCode;

    ResponseCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
