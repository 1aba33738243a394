// Stand-in for the JPush SDK's registration result: code 0 is success.
package cn.jpush.android.ups;

public class TokenResult {
    private final int returnCode;

    public TokenResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
