/*
 * Decides at random whether an interstitial advert may be shown. The chance is a base percentage,
 * or a higher one once the app was rated, plus a bonus that grows with TimesUsed up to a cap. Both
 * public checks also require more than two uses.
 */
package andrei.brusentcov.eye_exercises.logic.ads;

import java.util.Random;

public class AdsProbability {
    final Random random = new Random();

    public final boolean WasRated;
    public final int TimesUsed;

    public AdsProbability(boolean wasRated, int timesUsed) {
        WasRated = wasRated;
        TimesUsed = timesUsed;
    }

    /**
     * The start advert has no base chance, so the chance is the usage bonus alone. For example,
     * TimesUsed 50 gives 50 * 100 / 100 = 50 percent, and 100 or more uses always pass.
     */
    public boolean CanShowInterstitialStartAdvert() {
        return CalculateProbability(0, 0, 100, 100)
                && TimesUsed > 2
                ;
    }

    /**
     * For example, an unrated app used 15 times gets 50 + 15 * 50 / 30 = 75 percent. From 30 uses
     * on, the bonus stays at 50.
     */
    public boolean CanShowInterstitialExitAdvert() {
        return CalculateProbability(50, 80, 50, 30)
                && TimesUsed > 2
                ;
    }

    private boolean CalculateProbability(int probability_base, int probability_if_rated
            , int plus_by_used_times, int plus_by_used_times_max_value) {

        // The bonus rises in integer steps until TimesUsed reaches the cap, and then stays at
        // plus_by_used_times.
        final int plus = this.TimesUsed <= plus_by_used_times_max_value
                ? this.TimesUsed * plus_by_used_times / plus_by_used_times_max_value
                : plus_by_used_times;
        return ThrowDice((this.WasRated ? probability_if_rated : probability_base) + plus);
    }

// private

    private boolean ThrowDice(int probabilityOfSuccess) {
        // The roll is 0..99, so a value of 100 or more always succeeds and 0 never does.
        return this.random.nextInt(100) < probabilityOfSuccess;
    }
}
