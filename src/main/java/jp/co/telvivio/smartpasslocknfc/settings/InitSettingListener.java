/*
 * Declares no methods, so it carries no behavior of its own.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

public abstract interface InitSettingListener {

}
