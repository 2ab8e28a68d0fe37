package unnamed;

/** After the self member asks to become host: on success it is marked host in the conference. */
public class SelfHostCallback implements ConferenceController.BooleanResultCallback {
    public final ConferenceController controller;
    public final ConfMember self;

    public SelfHostCallback(ConferenceController controller, ConfMember self) {
        this.controller = controller;
        this.self = self;
    }

    @Override
    public void onResult(String what, boolean success) {
        if (success && self != null && controller.confData != null) {
            controller.confData.setHost(self, true);
            ConfManager.notifyChanged(controller.confData);
        }
    }
}
