/*
 * Callbacks a provider container sends its host on load success, failure and click.
 */
package com.norvivo.appetizer.recipes.ads.bannerAd;

public abstract class PTAdListener {
	public abstract void onReceiveAdSucceed();
	public abstract void onReceiveAdFailed();
	public abstract void onClickAd();
}
