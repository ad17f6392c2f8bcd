/*
 * Called with the finished AdLoader once an ad has loaded; AdRequest implements it.
 */
package unnamed;

public interface AdListener
{
    void onAdLoaded(AdLoader loader);
}
