// The "about" dialog: shows the SDK version and a close button.
package com.adsdk.sdk.api.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.core.SdkCore;

/**
 * A dialog built in code on demand; nothing is shown until openDialog is called.
 */
public class InfoDialog extends Dialog
{
    /**
     * Index 0 is the width and index 1 the height, in pixels.
     */
    private final int[] size;

    /**
     * @param size width and height of the dialog in px
     */
    public InfoDialog(Context context, int[] size)
    {
        super(context);
        this.size = size;
    }

    public void openDialog()
    {
        // Must come before setContentView, since Android rejects feature requests after content is
        // set, so openDialog runs once per instance.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView versionView = new TextView(getContext());
        versionView.setText("SDK version " + SdkCore.getVersion());
        layout.addView(versionView);

        Button closeButton = new Button(getContext());
        closeButton.setText("Close");
        // The close button only dismisses the dialog.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        layout.addView(closeButton);

        setContentView(layout);
        show();
        // The size is applied after show(), once the dialog's window is on screen.
        getWindow().setLayout(size[0], size[1]);
    }
}
