package com.pribevel.wechatrestore.http;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the billing service that the app's purchases go through, which is not rebuilt
 * here: it answers unpaid for every product. Only a test's own call to setPaid makes it answer
 * paid.
 */
public class PayService {

    private static final Set<ProductTypeEnum> PAID = EnumSet.noneOf(ProductTypeEnum.class);

    public static synchronized boolean isPaid(ProductTypeEnum type) {
        return PAID.contains(type);
    }

    /**
     * For tests only.
     */
    public static synchronized void setPaid(ProductTypeEnum type, boolean paid) {
        if (paid) {
            PAID.add(type);
        } else {
            PAID.remove(type);
        }
    }
}
