/*
 * Maps an error name string to a user-creation error and the string resource that holds its
 * message. fromValue matches against the lowercase constant name and returns null for null or
 * unknown input.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum CreateUserError {
    /** バリデーションエラー */
    VALIDATION_ERROR(R.string.social_api_users_create_error_400_validation_error);

    /** エラーメッセージのリソースID */
    private int errorCode;

    /**
     * コンストラクタ
     * @param errorCode エラーメッセージのリソースID
     */
    private CreateUserError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 文字列からインスタンスを取得する
     * @param v 文字列
     * @return インスタンス
     */
    public static CreateUserError fromValue(String v) {
        if (v == null)
            return null;
        for (CreateUserError e : CreateUserError.values()) {
            // The match ignores case, so both "VALIDATION_ERROR" and "validation_error" resolve to
            // VALIDATION_ERROR.
            if (v.equalsIgnoreCase(e.toString()))
                return e;
        }
        return null;
    }

    /**
     * エラーメッセージのリソースIDを返します。
     * 
     * @return エラーメッセージのリソースID
     */
    public int getCode() {
        return errorCode;
    }

    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
