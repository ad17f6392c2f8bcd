package unnamed;

public interface AdListener
{
    void onAdLoaded(Object loader);
}
