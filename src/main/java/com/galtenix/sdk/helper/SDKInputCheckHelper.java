/*
 * Checks the text typed into the SDK's forms. Each check returns true on success, or toasts one
 * reason through fail and returns false, so a caller can stop at the first false and the user sees
 * a single message.
 */
package com.galtenix.sdk.helper;

import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks; each one toasts its reason when it fails.
 */
public class SDKInputCheckHelper {

    /**
     * Weight of each of the first 17 ID digits in order; a digit's index picks its weight.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The expected check character, indexed by the weighted sum mod 11; a remainder of 2, for
     * example, wants X.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * Always false, so a check can end with return ok || fail(reason).
     */
    private static boolean fail(String reason) {
        ToastUtils.showShort(reason);
        return false;
    }

    /**
     * An 18-character resident ID number: 17 digits, a real birth date at 7-14, and the check
     * character of GB 11643.
     */
    public static boolean checkIDCard(String idCard) {
        // The regex fixes the length at 18, so the substring and charAt calls below stay in range.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return fail("请输入18位身份证号码");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing turns a month of 13 or a February 30 into a ParseException instead of
        // rolling it forward.
        format.setLenient(false);
        try {
            if (format.parse(idCard.substring(6, 14)).after(new Date())) {
                return fail("身份证号码有误");
            }
        } catch (ParseException e) {
            return fail("身份证号码有误");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Upper-casing lets a lower-case x pass where X is expected.
        if (ID_CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return fail("身份证号码有误");
        }
        return true;
    }

    public static boolean checkPhoneName(String phone) {
        if (Utils.isSpace(phone)) {
            return fail("请输入手机号");
        }
        return phone.matches("1\\d{10}") || fail("请输入正确的手机号");
    }

    public static boolean checkCode(String code) {
        if (Utils.isSpace(code)) {
            return fail("请输入验证码");
        }
        return code.matches("\\d{4,6}") || fail("验证码有误");
    }

    public static boolean checkPassword(String pwd) {
        if (Utils.isSpace(pwd)) {
            return fail("请输入密码");
        }
        return pwd.matches("\\S{6,32}") || fail("密码为6-32位字符，不能含空格");
    }

    public static boolean checkRegisterNameAndPwd(String name, String pwd) {
        if (Utils.isSpace(name)) {
            return fail("请输入账号");
        }
        // A letter and then 5 to 31 letters, digits or underscores, for 6 to 32 characters in all.
        if (!name.matches("[A-Za-z][A-Za-z0-9_]{5,31}")) {
            return fail("账号为6-32位字母、数字或下划线，以字母开头");
        }
        return checkPassword(pwd);
    }

    public static boolean checkPhoneNameAndPwd(String phone, String pwd) {
        return checkPhoneName(phone) && checkPassword(pwd);
    }

    public static boolean checkNameAndPwd(String name, String pwd) {
        if (Utils.isSpace(name)) {
            return fail("请输入账号");
        }
        if (Utils.isSpace(pwd)) {
            return fail("请输入密码");
        }
        return true;
    }
}
