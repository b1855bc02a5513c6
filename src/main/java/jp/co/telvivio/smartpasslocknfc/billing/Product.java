/*
 * Pairs a SKU with a flag that tells PurchaseTask whether an owned item of that SKU should be
 * consumed.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

public final class Product
{
  public String sku = null;
  public boolean consumable = false;

  public Product(String sku, boolean consumable)
  {
    this.sku = sku;
    this.consumable = consumable;
  }
}
