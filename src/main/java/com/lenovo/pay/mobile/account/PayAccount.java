/*
 * Models one payment method from a server response. fromJson fills the public fields from a
 * JSONObject, keeping each field's current value when its key is absent or null, and returns the
 * same object so it can be chained after the constructor. Two static lists of type codes back
 * isValidType and isSplitType, and parseAccounts turns a delimited string into BankCard objects.
 * Because fields are written in place, calling fromJson on a reused object keeps earlier values
 * wherever the new JSON lacks a key.
 */
package com.lenovo.pay.mobile.account;

import android.text.TextUtils;

import com.lenovo.pay.mobile.data.account.BankCard;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.lenovo.pay.mobile.model.error.DataParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayAccount implements Serializable {
    /**
     * Each code in splitTypes also appears here, so a split type is always valid. The reverse does
     * not hold: 6, 13, 14 and 16 are valid but not splittable.
     */
    public static final int[] validTypes =
          {1, 2, 4,
                5, 6, 7,
                8, 9, 11,
                12, 13, 14,
                15,16,20,21,22};
    public static final int[] splitTypes = {1, 2,
          4, 5, 7, 8,
          9, 11, 12,
          15, 20, 21,22};

    public int payAccount;
    public String payAccountDesc;
    public String name;// 支付方式名称，即 PayAccountDesc
    public int amount;

    public int discount = 100;
    public int ifSplit = 1;// 是否支持拆单 (0/1)
    public int ifPrimary = 0;// 是否首选 (0/1)
    public int minPayFee = 0;
    public String payAccountInfo;
    public float rate;// 费率浮点型
    public int rechrRate = 0;// 充值费率整型

    /**
     * Format is entries split on '&' and fields on ','. Example: "a,b,c,d,e&x,y" gives one
     * BankCard (a,b,c,d); the extra field is ignored, and "x,y" throws, is logged and is skipped.
     * Null or empty input gives an empty list.
     */
    public static List parseAccounts(String data) {
        List cards = new ArrayList();
        // String.split drops trailing empty entries, so "a,b,c,d&" yields one card. An empty
        // middle entry, as in "a,b,c,d&&e,f,g,h", splits to one empty field, throws on fields[1]
        // and is skipped.
        if (!TextUtils.isEmpty(data))
            for (String entry : data.split("&")) {
                try {
                    String[] fields = entry.split(",");
                    BankCard card = new BankCard();
                    card.lastDigits = fields[0];
                    card.id = fields[1];
                    card.phone = fields[2];
                    card.bankName = fields[3];
                    cards.add(card);
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
            }
        return cards;
    }

    public static boolean isValidType(int type) {
        int i;
        // Linear scan over the array; 3 returns false, 16 returns true.
        for (i = 0; i < validTypes.length; i++) {
            if (validTypes[i] == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSplitType(int type) {
        int i;
        // Same scan over splitTypes; 16 returns false here, though isValidType(16) is true.
        for (i = 0; i < splitTypes.length; i++) {
            if (splitTypes[i] == type) {
                return true;
            }
        }
        return false;
    }

    public final int getPayAccount() {
        return this.payAccount;
    }

    public final PayAccount fromJson(JSONObject json) throws JSONException, DataParseException {
        if (json == null) {
            throw new DataParseException("JSONObject is null");
        }
        // isNull is true both for a missing key and for an explicit JSON null. A present value of
        // the wrong type makes getInt throw JSONException, leaving the fields before it already
        // set.
        if (!json.isNull("PayAccount")) {
            payAccount = json.getInt("PayAccount");
        }
        if (!json.isNull("PayAccountDesc")) {
            payAccountDesc = json.getString("PayAccountDesc");
            // name copies the description only when this key is present; otherwise it keeps
            // whatever it held.
            name = payAccountDesc;
        }
        if (!json.isNull("Amount")) {
            amount = json.getInt("Amount");
        }
        if (!json.isNull("Discount")) {
            discount = json.getInt("Discount");
        }
        if (!json.isNull("IfSplit")) {
            ifSplit = json.getInt("IfSplit");
        }
        if (!json.isNull("IfPrimary")) {
            ifPrimary = json.getInt("IfPrimary");
        }
        if (!json.isNull("PayAccountInfo")) {
            payAccountInfo = json.getString("PayAccountInfo");
        }
        if (!json.isNull("Minpayfee")) {
            minPayFee = json.getInt("Minpayfee");
        }
        if (!json.isNull("RechrRate")) {
            rechrRate = json.getInt("RechrRate");
        }
        return this;
    }

    public final int getAmount() {
        return amount;
    }

    public final String getName() {
        return name;
    }

    public final String getPayAccountDesc() {
        return payAccountDesc;
    }

    public final int getDiscount() {
        return discount;
    }

    public final int getMinPayFee() {
        return minPayFee;
    }

    @Override
    public final String toString() {
        return " PayAccount:" + payAccount + " PayAccountDesc:" + payAccountDesc
              + " Amount:" + amount + " Discount:" + discount + " IfSplit:" + ifSplit
              + " IfPrimary:" + ifPrimary + " Minpayfee:" + minPayFee;
    }
}
