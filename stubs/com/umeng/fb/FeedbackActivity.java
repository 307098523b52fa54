// Stand-in for the Umeng feedback SDK's screen (com.umeng.fb.FeedbackActivity): a plain form built in code.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A title, a text field and a send button. Sending clears the field and shows a toast.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText("意见反馈");
        layout.addView(titleView);

        contentEdit = new EditText(this);
        layout.addView(contentEdit);

        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(this);
        layout.addView(sendButton);

        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        contentEdit.setText("");
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
    }
}
