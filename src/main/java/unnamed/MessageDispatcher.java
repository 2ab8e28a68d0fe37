package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Builds outgoing messages with their generator, sends each to the push server
 * ({@code /api/push/send}, with the push token) on the report thread and reports to its event
 * what the server answered.
 */
public final class MessageDispatcher {
    private static MessageDispatcher instance;
    private final Context context;

    private MessageDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized MessageDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDispatcher(context.getApplicationContext());
        }
        return instance;
    }

    public void dispatch(OutgoingMessage message, MessageEvent event, MessageGenerator generator) {
        BaseMessage built = generator.generate(message);
        TaskExecutor.getInstance(context).execute(() -> {
            ApiResult result = ServerApi.post("/api/push/send", "token", TokenStore.getInstance(context).getToken(),
                    "type", String.valueOf(built.getType()),
                    "content", built instanceof ProcessMessage ? ((ProcessMessage) built).content : "");
            if (event != null) {
                event.onDispatched(result.isSuccess() && result.getData() instanceof JSONObject
                        ? fromServer((JSONObject) result.getData()) : null);
            }
        });
    }

    /** The message as the push server kept it. */
    private static BaseMessage fromServer(JSONObject kept) {
        int type = kept.optInt("type");
        return type == 4098 ? new ProcessMessage(kept.optString("content")) : new BaseMessage(type);
    }
}
