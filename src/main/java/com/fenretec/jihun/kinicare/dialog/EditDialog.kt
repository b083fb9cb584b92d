/*
 * Builds an alert dialog from an inflated edit layout with a left and a right button: the right
 * button dismisses it, and the left button reports to a handler the caller supplies. create()
 * wires the right button and calls build(), and defaultSetting() must run before the left button
 * is used, since it sets that button's listener. In resign mode it shows an extra layout and text
 * field and highlights the left button only while the typed text, with all whitespace removed,
 * equals the required phrase. It checks that phrase again on click before calling the handler with
 * true.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.fenretec.jihun.kinicare.R
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class EditDialog(var context: Context) : BaseDialogHelper() {

    /**
     * Lazy, but the builder below reads it during construction, so the layout is in fact inflated
     * when the object is created.
     */
    override val dialogView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_edit, null)
    }

    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    /**
     * Only assigned in defaultSetting; the left-button listener calls that method's parameter of
     * the same name, which shadows this field.
     */
    lateinit var confirmHandle: (Boolean) -> Unit;           // 왼쪽, 회원탈퇴버튼 클릭시 처리할 부분


    fun create(): EditDialog {

        // right button listener
        dialogView.findViewById<Button>(R.id.btn_right)
                .setOnClickListener { dismiss() }
        build()

        return this;
    }


    // check Dialog 기본 세팅
    fun defaultSetting(isResign: Boolean, confirmHandle:(Boolean) -> Unit) {
        this.confirmHandle = confirmHandle;

        if (isResign) {
            // 회원 탈퇴시
            dialogView.findViewById<RelativeLayout>(R.id.layout_resign)
                    .visibility = View.VISIBLE;

            dialogView.findViewById<EditText>(R.id.edt_text)
                    .inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI;

            dialogView.findViewById<Button>(R.id.btn_left).text = "회원탈퇴";   // 왼쪽 버튼

            dialogView.findViewById<Button>(R.id.btn_right).text = "취소";      // 오른쪽 버튼

            dialogView.findViewById<Button>(R.id.btn_right).isSelected = true;  // 기본 버튼 설정

            dialogView.findViewById<Button>(R.id.btn_left).isSelected = false;  // 기본 버튼 설정

            // edit text
            dialogView.findViewById<EditText>(R.id.edt_text)
                    .textChangedListener {
                        // Runs on every keystroke; because \s matches are stripped, the phrase
                        // typed with spaces inside it still selects the left button.
                        onTextChanged { charSequence: CharSequence?, _: Int, _: Int, _: Int ->
                            btnSelected(charSequence
                                            .toString()
                                            .replace("\\s".toRegex(), "") == "키니케어탈퇴요청");
                        }
                    }
        }
        // left button listener
        dialogView.findViewById<Button>(R.id.btn_left)
                .setOnClickListener {
                    dismiss();

                    if (isResign) {
                        // Empty input and a wrong phrase show different toasts, and both return
                        // without calling the handler.
                        if (dialogView.findViewById<EditText>(R.id.edt_text).text.isEmpty()) {
                            val message = "탈퇴를 하시려면 '키니케어탈퇴요청'이라고 입력해 주세요.";
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            return@setOnClickListener;
                        }
                        else if (dialogView.findViewById<EditText>(R.id.edt_text).text.replace("\\s".toRegex(), "") != "키니케어탈퇴요청") {
                            // '키니케어탈퇴요청'이라고 제대로 입력해 주세요.'
                            val message = "'키니케어탈퇴요청'이라고 제대로 입력해 주세요.";
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            return@setOnClickListener;
                        }
                    }
                    // In resign mode this runs only after the phrase matches; otherwise it runs at
                    // once with false.
                    confirmHandle(isResign);
                }
    }


    /**
     * Keeps exactly one of the two buttons selected at a time.
     */
    fun btnSelected(isCheckOk: Boolean) {
        dialogView.findViewById<Button>(R.id.btn_left).isSelected = isCheckOk;          // 탈퇴하기 클릭시
        dialogView.findViewById<Button>(R.id.btn_right).isSelected = !isCheckOk      // 취소 클릭시
    }
}
