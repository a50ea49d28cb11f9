/*
 * Checks the cache strategies of AdMobInterstitialViewManager by the loads its controllers begin,
 * read from "id: X) is loading." log lines. Units A, B and C load and BAD fails. Between steps the
 * tests run main-looper tasks one at a time or with idle(), which sets how many load answers have
 * arrived. getUnitIdsLoaded gives one 0/1 flag per item in priority order.
 */
package com.sp.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldetra.ad.AdmobInterstitialViewController;
import com.jaldetra.cgame.GameTestBase;
import com.sp.ad.AdMobInterstitialViewManager.ADMOB_CACHE_STRATEGY;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The round rules of each cache strategy, seen in the loads the controllers begin. The ads
 * stand-in loads a well-formed unit id and fails "bad".
 */
public class AdmobCacheStrategyTest extends GameTestBase {
	/**
	 * BAD does not have the ca-app-pub-digits/digits form, so its load fails.
	 */
	private static final String A = "ca-app-pub-1/1", B = "ca-app-pub-1/2", C = "ca-app-pub-1/3", BAD = "bad";

	/**
	 * JUnit makes a new test instance per test, so each test gets a fresh manager and controller
	 * list.
	 */
	private final AdMobInterstitialViewManager manager = new AdMobInterstitialViewManager();
	private final List<AdmobInterstitialViewController> controllers = new ArrayList<AdmobInterstitialViewController>();

	/**
	 * Adds the unit ids in descending priority.
	 */
	private void items(String... unitIds) {
		for (int i = 0; i < unitIds.length; ++i) {
			controllers.add(new AdmobInterstitialViewController(activity, unitIds[i], (result, flag) -> { }, manager));
			// Priority is unitIds.length - i, so for A, B, C the priorities are 3, 2, 1. The
			// controllers' result listeners do nothing.
			manager.insertItem(controllers.get(i), unitIds.length - i);
		}
	}

	/**
	 * Keeps log order and repeats, so a reload shows as a second entry.
	 */
	private static List<String> loads() {
		List<String> loads = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("adchannel_admob")) {
			if (item.msg.endsWith(") is loading.")) {
				loads.add(item.msg.replaceAll(".*id: (.*)\\) is loading.", "$1"));
			}
		}
		return loads;
	}

	@Test
	public void syncLoadsOneAtATimeUntilAllAreCachedAndRestartsOnADisplayWhenAllWere() {
		manager.setStrategy(ADMOB_CACHE_STRATEGY.ADMOB_CACHE_STRATEGY_SYNC);
		items(A, B, C);
		manager.cache();
		// A second cache() while a round runs begins nothing new: only A is loading.
		manager.cache();
		assertEquals(Arrays.asList(A), loads());
		// One main-looper task delivers A's answer, which begins B.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(Arrays.asList(A, B), loads());
		idle();
		assertArrayEquals(new int[] { 1, 1, 1 }, manager.getUnitIdsLoaded());
		// With every item cached, the visitor is never called.
		manager.visitNextUncachedDataItem(C, item -> fail("every item is cached"));
		// Showing B uses up its ad; since all items were cached, the display starts a new round,
		// and only B is uncached, so only B reloads.
		controllers.get(1).showAd(0, "menu");
		idle();
		assertEquals(Arrays.asList(A, B, C, B), loads());
		assertArrayEquals(new int[] { 1, 1, 1 }, manager.getUnitIdsLoaded());
	}

	@Test
	public void asyncLoadsAllAtOnceAndReloadsAFailedOrDisplayedItemByItself() {
		manager.setStrategy(ADMOB_CACHE_STRATEGY.ADMOB_CACHE_STRATEGY_ASYNC);
		items(A, BAD);
		manager.cache();
		// ASYNC begins every item at once.
		assertEquals(Arrays.asList(A, BAD), loads());
		// The two tasks are A's success and BAD's failure; the failure reloads BAD alone.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(Arrays.asList(A, BAD, BAD), loads());
		controllers.get(0).showAd(0, "menu");
		// Showing A reloads A at once, before any idle().
		assertEquals(Arrays.asList(A, BAD, BAD, A), loads());
	}

	@Test
	public void syncUntilAllDoneStopsWhenTheRoundIsAnsweredAndADisplayStartsANewRound() {
		manager.setStrategy(ADMOB_CACHE_STRATEGY.ADMOB_CACHE_STRATEGY_SYNC_UNTIL_ALL_DONE);
		items(BAD, A, B);
		// BAD has the highest priority and loads first; its failure does not stop the round, which
		// goes on to A and B.
		manager.cache();
		manager.cache();
		assertEquals(Arrays.asList(BAD), loads());
		idle();
		assertEquals(Arrays.asList(BAD, A, B), loads());
		// BAD stays 0 with no retry, since every item in the round was answered.
		assertArrayEquals(new int[] { 0, 1, 1 }, manager.getUnitIdsLoaded());
		controllers.get(1).showAd(0, "menu");
		idle();
		// The display of A starts a new round from the top, covering BAD and A but not B, which is
		// still cached.
		assertEquals(Arrays.asList(BAD, A, B, BAD, A), loads());
	}

	@Test
	public void asyncOnceAsWholeIsTheDefaultAndStartsARoundOnlyWhenTheLastOneIsAnswered() {
		// No strategy is set, so the default applies.
		items(BAD, A);
		manager.cache();
		manager.cache();
		// Both load at once, and the second cache() adds nothing while that round is unanswered.
		assertEquals(Arrays.asList(BAD, A), loads());
		idle();
		controllers.get(1).showAd(0, "menu");
		// Showing A starts the next round of both items at once, BAD included.
		assertEquals(Arrays.asList(BAD, A, BAD, A), loads());
		// A's ad was used and its reload is unanswered, so no controller is ready until idle()
		// delivers it.
		assertNull(manager.getController());
		assertEquals(4, loads().size());
		idle();
		assertEquals(A, manager.getController().getAdmobUnitId());
		assertEquals(Arrays.asList(BAD, A, BAD, A), loads());
	}
}
