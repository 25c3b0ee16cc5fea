/*
 * Phone-number sign-in screen: the user enters a number, asks for an SMS code, then submits the
 * number and code through UserRequest. onViewCreated connects the four buttons to one click
 * handler and keeps the two text fields, which onClick reads again on each tap. The only check
 * before a request is length: 11 characters for the number and 4 for the code.
 */
package net.caltano.pig.account;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_phone;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Tapping the root view closes the screen the same way the close button does.
        if (vid == R.id.main || vid == R.id.close) {
            close();
        } else if (vid == R.id.get_code) {
            Editable phone = phoneEdit.getEditableText();
            // Only the length is checked, so a 10-digit entry shows a toast and sends nothing,
            // while any 11 characters are sent.
            if (phone.length() == 11) {
                new UserRequest(getContext()).requestSmsCode(phone.toString());
            } else {
                showToast("请输入11位手机号码");
            }
        } else if (vid == R.id.submit) {
            Editable phone = phoneEdit.getEditableText();
            Editable code = codeEdit.getEditableText();
            // The number is checked before the code, so with both wrong only the number toast
            // appears.
            if (phone.length() != 11) {
                showToast("请输入11位手机号码");
            } else if (code.length() != 4) {
                showToast("请输入4位验证码");
            } else {
                new UserRequest(getContext()).signInWithPhone(phone.toString(), code.toString());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.main).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.get_code).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        phoneEdit = view.findViewById(R.id.phone);
        codeEdit = view.findViewById(R.id.code);
    }
}
