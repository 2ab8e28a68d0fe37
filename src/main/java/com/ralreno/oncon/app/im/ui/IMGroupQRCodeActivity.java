/*
 * Shows a group's avatar, name and QR code, and lets the user save the QR card as an image.
 * onCreate sets the layout, finds the views, then setValue loads the group from AppEngine and asks
 * IMGroupHelper for the QR content; the callback encodes it into a 200x200 bitmap and displays it.
 * The save button passes the qrcode_layout view to the helper, and the bitmap is recycled in
 * onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.AppEngine;
import unnamed.ChatGroup;
import unnamed.QRCodeEncoder;
import unnamed.IMGroupHelper;

public class IMGroupQRCodeActivity extends BaseActivity {
    public HeadImageView headImageView = null;
    public TextView nameTextView = null;
    public View qrcodeLayout = null;
    public ImageView qrImageView = null;
    public IMGroupHelper imHelper = null;
    public QRCodeEncoder encoder = null;
    /**
     * Null until the QR content callback has run; the save action checks this.
     */
    public Bitmap qrBitmap = null;
    public String groupId;
    public ChatGroup groupInfo;

    public void initContentView() {
        setContentView(R.layout.app_im_group_qrcode);
    }

    public final void initView() {

        qrImageView = (ImageView) findViewById(R.id.qrcode_img);
        headImageView = (HeadImageView) findViewById(R.id.head);
        nameTextView = (TextView) findViewById(R.id.name);
        TextView memoTextView = (TextView) findViewById(R.id.memo);
        qrcodeLayout = findViewById(R.id.qrcode_layout);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        // Views must be found before setValue, which writes into them.
        initView();
        setValue();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
    }

    public final void setValue() {
        groupId = getIntent().getStringExtra("groupId");
        groupInfo = AppEngine.getInstance().getGroup(groupId);
        // setValue uses groupInfo without a null check, so the group is expected to be cached in
        // AppEngine already.
        headImageView.setGroupHead(groupId,
                groupInfo.getMembers4Head());
        nameTextView.setText(groupInfo.getGroupName());
        imHelper = new IMGroupHelper(this);
        encoder = new QRCodeEncoder();
        imHelper.queryGroupQRCode(groupId, new IMGroupHelper.QRCodeCallback() {

            @Override
            public void onQrContent(String groupId, String qrContent) {
                // Each callback replaces the reference, and only the latest bitmap is recycled in
                // onDestroy.
                qrBitmap = encoder.encodeAsBitmap(qrContent,
                        BarcodeFormat.QR_CODE, 200, 200);
                qrImageView.setImageBitmap(qrBitmap);
            }
        });

    }

    public final void setListener() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            this.finish();
        }
        else if (id == R.id.save) {
            if (qrBitmap == null) {
                toastToMessage(getString(R.string.action_result, getString(R.string.save_pic), getString(R.string.failed)));
                return;
            }
            // Passes the whole qrcode_layout view to the helper rather than qrBitmap.
            imHelper.saveQRCodeImage(qrcodeLayout,
                    groupId);
        }
    }

}
