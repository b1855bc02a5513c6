/*
 * Checked exception for billing errors, with an optional message.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

// 課金処理用の独自例外クラス
public final class BillingException extends Exception {

	public BillingException() {
	}

	public BillingException(String message) {
		super(message);
	}
}
