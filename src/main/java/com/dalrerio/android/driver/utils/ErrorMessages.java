/*
 * Maps numeric server error codes to user-facing messages and reports them by logging and,
 * optionally, a toast. The code table lives in one static map that is filled once when the class
 * loads and can be extended through putMessage. handleError handles two codes specially: one code
 * opens the login screen instead of showing a message, and another is reported without a toast.
 */
package com.dalrerio.android.driver.utils;

import android.content.Intent;
import android.util.SparseArray;

import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.activity.LoginActivity;

public class ErrorMessages {
    /**
     * Shared by every caller; putMessage changes it for all later lookups.
     */
    static SparseArray<String> messages;

    static {
        messages = new SparseArray<String>();

        messages.put(0x020001, "登录失败");
        messages.put(0x020002, "用户不存在");
        messages.put(0x020003, "用户被禁用");
        messages.put(0x020004, "您尚未注册，请先注册");
        messages.put(0x020005, "用户信息不完整");
        messages.put(0x020006, "手机号码不存在");
        messages.put(0x020007, "身份证号码不存在");
        messages.put(0x020008, "手机号码已经存在");

        messages.put(0x030002, "预约时间太短");
        messages.put(0x030003, "预约时间太长");
        messages.put(0x030004, "当前已有正在等待处理的订单,不允许重复下单");
        messages.put(0x030005, "订单支付");
        messages.put(0x030006, "订单状态未支付");
        messages.put(0x030007, "订单状态无效");
        messages.put(0x030008, "订单预约时间无效");

        messages.put(0x040001, "银行卡绑定失败");
        messages.put(0x040002, "未绑定银行卡");

        messages.put(0x050001, "提现失败");
        messages.put(0x050002, "提现余额不足");

        messages.put(0x060001, "绑定车辆失败");
        messages.put(0x060002, "车辆正在审核中状态");
        messages.put(0x060003, "车辆已经报废");
        messages.put(0x060004, "车辆注销失败");


        messages.put(0x10100, "验证码错误");
        messages.put(0x10002, "token无效");
        messages.put(0x100F1, "发送短信超过限额");
        messages.put(0x20009, "密码不能为空");
        messages.put(0x2000B, "用户名或密码错误");
        // Key 0x20007 was already put above, so this later put replaces that earlier message.
        messages.put(0x20007,"您的信息不存在，请与主管部门联系");
        messages.put(0x040003, "请输入正确的银行卡号");
        messages.put(0x050003, "提现时间小于7天");

        messages.put(0x10050, "参数无效");
        messages.put(0x90001, "输入内容不能为空");
        messages.put(0x10003, "账号已禁用");
        messages.put(0x80001, "该支付宝已被绑定，请更换支付宝或联系客服");
        messages.put(0x3000D, "该订单已完成");
        messages.put(0x3000C, "您还未到达上车点");
        messages.put(0x3000B, "该订单还未开始");
        messages.put(0x3000A, "该订单状态已无效");
        messages.put(0x3000E, "该订单未完成");
        messages.put(0x30010, "该订单已支付");

        messages.put(0x10040,"找不到对应条目");
        messages.put(0x10041, "该身份证号已存在多条，请联系客服。");
        messages.put(0x10042, "身份冲突，联系主管部门");



    }

    public static String getMessage(int errorCode) {
        return handleError(errorCode, true);
    }

    public static String handleError(int errorCode, boolean showToast) {

        String message;
        // 393221 is 0x60005, which has no table entry, so this code yields the fallback text,
        // logged but never toasted.
        if (errorCode == 393221) {
            showToast = false;
        }
        // 65538 is 0x10002, the token code; instead of its table text, the login activity is
        // opened with a tokenInvalid extra, and nothing is logged or toasted.
        if (errorCode == 65538) {

            Intent intent = new Intent(ContextUtil.context, LoginActivity.class);
            // NEW_TASK is required when starting an activity from a context that is not itself an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tokenInvalid", true);
            ContextUtil.context.startActivity(intent);

            // Callers get an empty string for this code rather than a message.
            message = "";
        } else {
            // Any code missing from the table falls back to the generic request-failed text.
            message = messages.get(errorCode, "请求失败！");
            LogUtil.YJJOut(message);
            if (showToast) {
                ToastUtil.show(message);
            }
        }

        return message;

    }

    /**
     * Adds a code or overrides an existing one at runtime; put on the same key replaces the old
     * text.
     */
    public static void putMessage(int code, String message) {
        messages.put(code, message);
    }
}
