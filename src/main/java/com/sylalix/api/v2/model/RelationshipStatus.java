/*
 * Lists the states the current user can have toward another user. toString gives the lowercase
 * name, which Relationships matches against response status text.
 */
package com.sylalix.api.v2.model;

import java.util.Locale;

/**
 * ステータス種別
 */
public enum RelationshipStatus {
	/**
	 * フォロー中。公開アカウント同士もしくはフォロー申請が許可された状態
	 */
	FOLLOWING,
	/**
	 * フォロー申請中。フォロー申請は行っているものの、まだ許可がされていない状態
	 */
	REQUESTED,
	/**
	 * ブロック中。ブロックをして非表示にしている状態
	 */
	BLOCKING,
	/**
	 * 自分自身
	 */
	ME,
	/**
	 * 未フォロー
	 */
	NONE;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
