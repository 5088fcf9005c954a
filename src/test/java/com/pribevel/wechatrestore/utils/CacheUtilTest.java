/*
 * Checks CacheUtil's first-use flags per function, membership per product, and free-time window.
 * Each test expects to start from unset preferences and changes only the key it checks.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;

import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.http.ProductTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    @Test
    public void firstUseIsKeptPerFunction() {
        // Marking one function used must leave every other function's flag still reading first
        // use.
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_AUDIO));
        CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_AUDIO);
        assertFalse(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_AUDIO));
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE));
    }

    @Test
    public void membershipIsKeptPerProduct() {
        // Membership for file recovery must not grant image, video or voice recovery.
        assertFalse(CacheUtil.canRecoverFile());
        CacheUtil.setMember(ProductTypeEnum.TYPE_FILE_RECOVER);
        assertTrue(CacheUtil.canRecoverFile());
        assertFalse(CacheUtil.canRecoverImage() || CacheUtil.canRecoverVideo() || CacheUtil.canRecoverVoice());
    }

    @Test
    public void freeTimeOnlyWhileAStoredPeriodLasts() {
        assertFalse(CacheUtil.isFreeTime());
        // An end one second in the past counts as no free time, while an end a minute ahead counts
        // as free time.
        storeFreeTimeEnd(System.currentTimeMillis() - 1000);
        assertFalse(CacheUtil.isFreeTime());
        storeFreeTimeEnd(System.currentTimeMillis() + 60000);
        assertTrue(CacheUtil.isFreeTime());
    }

    /**
     * No code of the app opens a free period: a test stores one.
     */
    public static void storeFreeTimeEnd(long end) {
        // commit writes synchronously, so isFreeTime reads the new end on its very next call.
        RuntimeEnvironment.getApplication().getSharedPreferences("wxr_cache", Context.MODE_PRIVATE)
                .edit().putLong("free_time_end", end).commit();
    }
}
