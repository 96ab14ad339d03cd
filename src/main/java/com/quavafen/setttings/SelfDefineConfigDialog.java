/*
 * Dialog that lets the user view, edit or clear the values kept by SelfDefineConfig. When its view
 * is built, it fills two text fields and a checkbox from loadAll. The save button writes all three
 * fields back, and the delete button clears the whole store. Each outcome is reported with a
 * toast, and the dialog is dismissed on success.
 */
package com.quavafen.setttings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quavafen.quavafen.R;

public class SelfDefineConfigDialog extends DialogFragment implements View.OnClickListener {

    private Button saveButton;
    private Button deleteButton;
    private EditText channelEdit;
    private EditText versionEdit;
    private CheckBox firstLaunchCheckBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_self_define_config, container);
        bindViews(root);
        return root;
    }

    private void bindViews(View root)
    {
        channelEdit = (EditText)root.findViewById(R.id.self_config_channel);
        versionEdit = (EditText)root.findViewById(R.id.self_config_version);
        firstLaunchCheckBox = (CheckBox)root.findViewById(R.id.cb_is_first_launch);

        // loadAll returns null only for a null context, so this line relies on getActivity() being
        // non-null here. A missing key makes get return null, which leaves the field empty.
        ArrayMap<String,String> configMap = SelfDefineConfig.getInstance().loadAll(getActivity());
        channelEdit.setText(configMap.get(SelfDefineConfig.KEY_CHANNEL));
        versionEdit.setText(configMap.get(SelfDefineConfig.KEY_VERSION));
        // The checkbox is checked only when the stored launch value is exactly "true". A missing
        // or any other value leaves it unchecked.
        firstLaunchCheckBox.setChecked("true".equals(configMap.get(SelfDefineConfig.KEY_LAUNCH)));

        saveButton = (Button)root.findViewById(R.id.self_define_save_btn);
        deleteButton = (Button)root.findViewById(R.id.self_define_delete_btn);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.self_define_save_btn:
                // Launch is always "true" or "false", so buildValues always keeps it, and
                // getText().toString() never yields null. As a result all three keys are passed
                // on, and save's result here depends only on getActivity() being non-null.
                String launch = firstLaunchCheckBox.isChecked() ? "true" : "false";
                boolean result = SelfDefineConfig.getInstance().save(getActivity(),
                        channelEdit.getText().toString(),
                        versionEdit.getText().toString(),
                        launch);
                if (result)
                {
                    Toast.makeText(getActivity(),"保存成功",Toast.LENGTH_SHORT).show();
                    dismiss();
                }else{
                    // Shown whenever save returns false.
                    Toast.makeText(getActivity(),"保存失败,至少需要配置一项才能够保存",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.self_define_delete_btn:
                // clear returns nothing, so success is reported unconditionally.
                SelfDefineConfig.getInstance().clear(getActivity());
                Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
                dismiss();
                break;
        }
    }
}
