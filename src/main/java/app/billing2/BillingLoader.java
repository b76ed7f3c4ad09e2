package app.billing2;

/**
 * 购买信息查询
 */
public interface BillingLoader {

    /**
     * 查询产品
     */
    void queryProductDetails();

    /**
     * 查询购买信息
     */
    void queryPurchases();

}
