/*
 * Builds one process-wide set of ad objects: five interstitial slots (1, 2, 3, 9, 20) and one
 * native loader. init() creates them from unit ids that AdConfig resolves per ad type and slot,
 * then starts each one. It needs AppContext to supply a context already, and the static fields
 * stay null until it runs. The two slot checks look up a setting named by a formatted prefix plus
 * the slot number.
 */
package app.ads;

import app.format.LongFormatter;

import android.content.Context;

import app.config2.AdConfig;
import app.config2.Setting;
import app.config2.SettingStore;
import app.model.AdType;
import app.openconnect.AppContext;

public class AdManager {

  public static Interstitial interstitialSlot1;
  public static Interstitial interstitialSlot2;
  public static Interstitial interstitialSlot3;
  public static Interstitial interstitialSlot9;
  public static Interstitial interstitialSlot20;
  public static NativeAdLoader nativeAd;

  public static void init() {
    Context context = AppContext.getContext();

    // An empty resolved id still yields an object, but its load() leaves it without an underlying
    // ad, so later calls report failure.
    interstitialSlot1 = new Interstitial(context, AdConfig.resolveUnitId(AdType.INTER, 1));
    interstitialSlot2 = new Interstitial(context, AdConfig.resolveUnitId(AdType.INTER, 2));
    interstitialSlot3 = new Interstitial(context, AdConfig.resolveUnitId(AdType.INTER, 3));
    interstitialSlot9 = new Interstitial(context, AdConfig.resolveUnitId(AdType.INTER, 9));
    interstitialSlot20 = new Interstitial(context, AdConfig.resolveUnitId(AdType.INTER, 20));

    nativeAd = new NativeAdLoader(context, AdConfig.resolveUnitId(AdType.NATIVE, 1));

    interstitialSlot1.load();
    interstitialSlot2.load();
    interstitialSlot3.load();
    interstitialSlot9.load();
    interstitialSlot20.load();
    nativeAd.load();

    interstitialSlot1.setSlotIndex(1);
    interstitialSlot2.setSlotIndex(2);
    interstitialSlot3.setSlotIndex(3);
    interstitialSlot9.setSlotIndex(9);
    interstitialSlot20.setSlotIndex(20);

  }

  /**
   * True only when the setting exists, is active, and its value differs from a second formatted
   * string. For example, slot 3 looks up the prefix followed by "3"; a missing or inactive setting
   * counts as off.
   */
  public static boolean isSlotEnabled(int slot) {
    Setting setting = SettingStore.findByName(LongFormatter.format(-1402564294L) + slot);
    if (setting != null && setting.isActive()) {
      return !LongFormatter.format(-48647204550L).equals(setting.getValue());
    }
    return false;
  }

  public static boolean isSecondarySlotEnabled(int slot) {
    Setting setting = SettingStore.findByName(LongFormatter.format(-57237139142L) + slot);
    if (setting != null && setting.isActive()) {
      return !LongFormatter.format(-104481779398L).equals(setting.getValue());
    }
    return false;
  }

}
