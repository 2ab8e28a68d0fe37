/*
 * Turns remote requests into background tasks. Each public method wraps one ApiClient call in an
 * ApiCall and passes it to execute, inherited from ApiTask, which also received the TaskListener.
 * The inherited client field is replaced by a new ApiClient in the constructor, and every call
 * casts it back to that type.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

public class RemoteApiDialog extends ApiTask implements DialogInterface.OnCancelListener {
    public RemoteApiDialog(Context context, TaskListener taskListener) {
        super(context, taskListener);
        // Runs after the superclass constructor, so whatever client ApiTask set up is replaced
        // here.
        client = new ApiClient(context);
    }

    public void requestWithFourArgs(String strA, String strB, String strD, String extra) {
        // Nothing is sent at this point: the arguments are captured by the anonymous ApiCall, and
        // the client call happens only when execute invokes run().
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestWithFourArgs(strA, strB, strD, extra);
            }
        });
    }

    public void requestPair(String strA, String strB) {
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestPair(strA, strB);
            }
        });
    }

    public void requestPairAlt(String strA, String strB) {
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestPairAlt(strA, strB);
            }
        });
    }

    public void requestPairAlt2(String strA, String strB) {
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestPairAlt2(strA, strB);
            }
        });
    }
    /**
     * Same pattern as the others, with a single argument passed through unchanged.
     */
    public void requestSingle(String str) {
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestSingle(str);
            }
        });
    }

    public void requestWithFourArgsAlt(String strA, String strB, String strD, String extra) {
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestWithFourArgsAlt(strA, strB, strD, extra);
            }
        });
    }
    public void requestPairFirst(String strA, String strB) {
        execute(new ApiCall() {
            @Override
            public ApiResult run() {
                return ((ApiClient) client).requestPairFirst(strA, strB);
            }
        });
    }

}
