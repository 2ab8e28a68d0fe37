/*
 * Conference settings screen where each toggle starts from a stored value and writes back to it as
 * soon as it changes. Most toggles use the application's preferences manager. The
 * new-message-sound toggle uses ConfManager instead. Changing the SIP codec toggle also hangs up
 * the current call through a ConferenceController. onCreate builds the views and listeners first
 * and then reads the "fromConf" extra. When that extra is set, leaving through back or the title's
 * left button returns to the conference.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import unnamed.AppConfig;
import unnamed.ConfManager;
import unnamed.ConferenceController;
import unnamed.SipCallManager;

public class ConfSettingActivity extends BaseActivity {

    /**
     * Read only by the back and click handlers, after setValue has filled it in.
     */
    public boolean fromConf = false;

    public ToggleButton cameraToggle, micToggle, sipToggle, sipCodecToggle,
            hideVoiceMemberToggle,inOutToastToggle,immersiveToggle,nortpTransmitToggle,newMsgSoundToggle;
    public LinearLayout immersiveLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_conf_setting_activity);

        // Created before initView because the codec toggle's listener calls hangUpCall on it.
        controller = new ConferenceController(this);

        initView();
        setValue();
    }

    public final void setValue() {
        // Stays false when the launching intent has no "fromConf" extra.
        fromConf = getIntent().getBooleanExtra("fromConf", false);
    }

    public ConferenceController controller;

    /**
     * Every checked state is set before any listener is attached, so loading the stored values
     * never calls the setters.
     */
    public void initView() {
        cameraToggle = findViewById(R.id.togglebutton_camera_open);
        micToggle = findViewById(R.id.togglebutton_mic_open);
        sipToggle = findViewById(R.id.togglebutton_sip_open);
        sipCodecToggle = findViewById(R.id.togglebutton_sip_codec);
        hideVoiceMemberToggle = findViewById(R.id.togglebutton_hide_voice_member);
        inOutToastToggle = findViewById(R.id.togglebutton_in_out_toast);
        immersiveToggle = findViewById(R.id.togglebutton_immersive);
        nortpTransmitToggle = findViewById(R.id.togglebutton_nortp_transmit);

        immersiveLayout = findViewById(R.id.ly_immersive);

        cameraToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isConfCameraOpen());
        micToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isConfMicOpen());
        sipToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isConfSipOpen());
        // Only the visibility depends on codec support; the hidden toggle still gets its checked
        // state and listener.
        boolean supportsSpeex = SipCallManager.isCodecSelectable();
        sipCodecToggle.setVisibility(supportsSpeex ? View.VISIBLE : View.GONE);
        // Stored codec 0 shows as checked; any other stored value shows as unchecked.
        sipCodecToggle.setChecked(MyApplication.getInstance().mPreferencesMan.getConfSipCodec() == 0);
        hideVoiceMemberToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isHideVoiceMember());
        inOutToastToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isMemberInOutToast());
        immersiveToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isImmersive());
        nortpTransmitToggle.setChecked(MyApplication.getInstance().mPreferencesMan.isNortpTransmit());

        newMsgSoundToggle = findViewById(R.id.togglebutton_no_newmsg_sound);

        cameraToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setConfCameraOpen(b));
        micToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setConfMicOpen(b));
        sipToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setConfSipOpen(b));
        sipCodecToggle.setOnCheckedChangeListener((v, b) -> {
            // Inverse of the load mapping: checked stores 0, unchecked stores 1, and every change
            // also ends the current call.
            MyApplication.getInstance().mPreferencesMan.setConfSipCodec(b ? 0: 1);
            controller.hangUpCall();
        });

        hideVoiceMemberToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setHideVoiceMember(b));
        inOutToastToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setMemberInOutToast(b));
        immersiveToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setImmersive(b));
        nortpTransmitToggle.setOnCheckedChangeListener((v, b) -> MyApplication.getInstance().mPreferencesMan.setNortpTransmit(b));
        // The immersive row is offered only in terminal mode.
        if(AppConfig.terminalMode){
            immersiveLayout.setVisibility(View.VISIBLE);
        }else {
            immersiveLayout.setVisibility(View.GONE);
        }
        // This toggle is backed by ConfManager, not by the preferences manager.
        newMsgSoundToggle.setChecked(ConfManager.getInstance().isNoNewMsgSound());
        newMsgSoundToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton v, boolean b) {
                ConfManager.getInstance().setNoNewMsgSound(b);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The conference screen is requested before super closes this activity.
        if (fromConf) {
            ConfManager.getInstance();
            ConfManager.returnToConf(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The title's left button behaves like back but always finishes this screen itself.
        if (id == R.id.common_title_TV_left) {
            if (fromConf) {
                ConfManager.getInstance();
                ConfManager.returnToConf(this);
            }
            finish();
        } else if (id == R.id.Net_check_setting) {
            startActivity(new Intent(v.getContext(), NetCheckActivity.class));
        } else if (id == R.id.filter_setting) {
            // The action string is resolved only within this app's own package; showFilter asks
            // the conference screen to open its filter, and this screen then finishes.
            Intent intent = new Intent(getString(R.string.action_conf));
            intent.setPackage(getPackageName());
            intent.putExtra("showFilter", true);
            startActivity(intent);
            finish();
        }
    }
}
