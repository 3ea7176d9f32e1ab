package com.sylalix.social.api;

/**
 * 退会IDタイプ
 */
enum AccountIdType {
    /** ユーザーのFxCamera ID */
    SYLALIX_ID,
    /** SNSのアカウントID */
    SNS_ID,
}
