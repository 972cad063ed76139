/*
 * Keeps a card-number EditText split into groups of four characters, with a space after each full
 * group, while the user types, pastes or deletes. FormatTextWatcher sorts each onTextChanged event
 * by its start and count and hands it to one handler. The handler rebuilds the text with
 * formatDigits and joinDigits, which share the digits slot array, then calls setText and moves the
 * cursor. pendingReformat and lastDeleted carry facts from one event to the next.
 */
package com.samsung.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 此类用于智能格式化银行卡字符串<br>
 * <ul>
 * <li>银行卡账号以4个字符为1组，显示出来以空格区分</li>
 * </ul>
 *
 */
public class CardNumberFormatter {
    private final String TAG = CardNumberFormatter.class.getSimpleName();
    /**
     * Holds 0 between events. Each handler sets its own nonzero value, which the paste branch of
     * onTextChanged tests to tell a user paste from the handler's own setText.
     */
    private int inputState = 0;
    /**
     * copy或剪贴带来的异形字符
     */
    private boolean pendingReformat = false;
    private boolean lastDeleted = false;
    /**
     * Each slot holds one character or a single space, and the first null ends the text. n
     * characters take n + n/4 slots, so 51 characters (63 slots) fit.
     */
    private String[] digits = new String[64];

    public CardNumberFormatter(EditText editText) {
        editText.addTextChangedListener(new FormatTextWatcher(editText));
    }

    /**
     * Called when the change ends at the last character, so position is the index of the typed
     * character and digits[0..position-1] still hold the earlier ones.
     */
    private void handleInsert(EditText editText, int position, String inpuStr) {
        inputState = 1;
        // After a deletion, the first append that leaves a length divisible by five rebuilds from
        // the whole text: "1234 56789" (10 characters) becomes "1234 5678 9".
        if (pendingReformat && inpuStr.length() % 5 == 0) {
            //处理copy的情况
            pendingReformat = false;
            String formatStr = formatDigits(inpuStr.toString(), false);
            editText.setText(formatStr);
            setCursor(editText, formatStr.length());
        } else if ((inpuStr.length() + 1) % 5 == 0) {
            digits[position] = inpuStr.charAt(position) + "";
            digits[position + 1] = " ";
            String formatStr = joinDigits(false);
            editText.setText(formatStr);
            setCursor(editText, formatStr.length());
        } else {
            digits[position] = inpuStr.charAt(position) + "";
        }
    }

    /**
     * 处理长度增长1个字符
     *
     * @param editText
     * @param startPos
     * @param inpuStr
     */
    private void handleSingleChar(EditText editText, int startPos, String inpuStr) {
        inputState = 2;
        String formatStr = formatDigits(inpuStr.toString(), false);
        editText.setText(formatStr);
        // Separators sit at positions 4, 9 and 14. Typing x at 4 in "1234 5678" gives "1234 x567
        // 8", so the cursor goes to 6; typing at 2 needs only startPos + 1.
        if ((startPos - 4) % 5 == 0) {
            //格式化时添加到了光标前
            setCursor(editText, startPos + 2);
        } else {
            setCursor(editText, startPos + 1);
        }
    }

    /**
     * 重新格式化字符串
     *
     * @param editText
     * @param inpuStr
     */
    private void reformatText(EditText editText, String inpuStr) {
        inputState = 3;
        String formatStr = formatDigits(inpuStr.toString(), false);
        editText.setText(formatStr);
        setCursor(editText, formatStr.length());
    }

    /**
     * 处理粘贴进来的字符串
     */
    private void reformatPasted(EditText editText, String inpuStr) {
        inputState = 3;
        String formatStr = formatDigits(inpuStr.toString(), false);
        editText.setText(formatStr);
        setCursor(editText, formatStr.length());
    }

    /**
     * 处理删除
     *
     * @param editText  editText
     * @param cursorPos 光标当前位置
     * @param length    本次新增的字符数，删除时为0
     * @param inpuStr   输入的字符串
     */
    private void handleDelete(EditText editText, int cursorPos, int length, String inpuStr) {
        pendingReformat = true;
        if (length == 0 && inpuStr.length() == 0) {
            //删除全部字符
            clearDigits();
            setCursor(editText, 0);
            pendingReformat = false;
        } else if (length == 0) {
            inputState = 4;
            String formatStr = formatDigits(inpuStr, true);
            // Backspacing over the space in "1234 " leaves "1234" (4 + 1 is divisible by 5).
            // formatDigits adds and drops the space, and this branch also removes the 4, giving
            // "123" with the cursor at 3.
            if (lastDeleted && (inpuStr.length() + 1) % 5 == 0) {
                editText.setText(formatStr.subSequence(0, formatStr.length() - 1));
                setCursor(editText, formatStr.length() - 1);
            } else if ((formatStr.length() + 1) % 5 == 0 && cursorPos > formatStr.length()) {
                editText.setText(formatStr);
                setCursor(editText, formatStr.length());
            } else {
                editText.setText(formatStr);
                setCursor(editText, cursorPos);
            }
        }
    }

    /**
     * @param appendBlank 添加空格
     * @return 返回格式化后的字符串
     */
    private String joinDigits(boolean appendBlank) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (; i < digits.length; i++) {
            if (digits[i] != null) {
                sb.append(digits[i]);
            } else {
                // With appendBlank, a trailing separator is removed from the result and
                // lastDeleted records it. handleDelete reads that flag right after. With no
                // characters left there is nothing to remove.
                if (appendBlank && i > 0 && digits[i - 1].equals(" ")) {
                    lastDeleted = true;
                    // Each slot holds one character, so the builder's length equals i and index i
                    // - 1 is the last character appended.
                    sb.deleteCharAt(i - 1);
                } else {
                    lastDeleted = false;
                }
                break;
            }
        }

        return sb.toString();
    }

    /**
     * 重新格式化
     *
     * @param src         需要格式化的字符串
     * @param appendBlank 是否添加空格
     * @return 返回格式化后的字符串
     */
    private String formatDigits(String src, boolean appendBlank) {
        int count = 0;
        int j = 0;
        clearDigits();
        src = src.replaceAll(" ", "");
        for (int i = 0; i < src.length(); i++) {
            digits[j++] = src.charAt(i) + "";
            count++;
            if (count % 4 == 0) {
                count = 0;
                digits[j++] = " ";
            }
        }
        return joinDigits(appendBlank);
    }

    private void clearDigits() {
        for (int i = 0; i < digits.length; i++) {
            digits[i] = null;
        }
    }

    /**
     * 设置光标位置
     *
     * @param editText editText
     * @param position 光标位置
     */
    private void setCursor(EditText editText, int position) {
        try {
            // Negative positions become 0. A position past the end of the text makes setSelection
            // throw, and that exception is printed and ignored.
            if (position < 0) {
                editText.setSelection(0);
            } else {
                editText.setSelection(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FormatTextWatcher implements TextWatcher {
        private EditText editText;

        public FormatTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            inputState = 0;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 用户删除字符
            if (count == 0) {
                handleDelete(editText, start, count, s.toString());
            } else if (s.length() == start + 1) {
                // 用户输入字符
                handleInsert(editText, start, s.toString());
            } else if (count == 1) {
                // 用户定位到某个字符加字符
                handleSingleChar(editText, start, s.toString());
            } else if (start == 0 && count > 1) {
                // A setText from a handler comes back here with start 0 and count equal to the new
                // length when that is over one character. inputState is still nonzero then, so the
                // guard stops the reformat from repeating.
                if (inputState == 0)//防止快速复制
                    reformatPasted(editText, s.toString());
            } else if (count > 1) {
                reformatText(editText, s.toString());
            }
            return;
        }
    }
}
