/*
 * Shows the common request header JSON from BaseNetController, re-indented by formatJson, in a
 * text view; tapping the text copies it to the clipboard and shows a confirmation toast.
 */
package com.quavafen.setttings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.quavafen.R;

public class ExtendInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_info);

        infoText = (TextView)findViewById(cn.udesk.R.id.info);
        String jsonText = formatJson(BaseNetController.getPheadJson().toString());
        infoText.setText(jsonText);
        infoText.setOnClickListener(this);
    }

    /**
     * Re-indents JSON one character at a time, without tracking quotes, so these characters inside
     * string values are split too. A comma ends a line. An opening brace or bracket goes on its
     * own line and adds a tab, and a closing one removes a tab first. Example: {"a":[1,2]} becomes
     * "\n{\n\t" + "\"a\":" + "\n\t[\n\t\t1,\n\t\t2\n\t]\n}".
     */
    public static String formatJson(String jsonStr) {
        StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i = 0; i < jsonStr.length(); i++) {
            char current = jsonStr.charAt(i);

            switch (current) {
            case ',':
                sb.append(current + "\n" + indent);
                break;
            case '[':
            case '{':
                sb.append("\n" + indent + current + "\n");
                indent = indent + "\t";
                sb.append(indent);
                break;
            case ']':
            case '}':
                // replaceFirst on an empty indent leaves it empty, so extra closing brackets never
                // push the indent below zero.
                indent = indent.replaceFirst("\t", "");
                sb.append("\n" + indent + current);
                break;
            default:
                sb.append(current);
                break;
            }
        }

        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, infoText.getText());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, R.string.share_panel_copylink_success, Toast.LENGTH_SHORT).show();
    }
}
