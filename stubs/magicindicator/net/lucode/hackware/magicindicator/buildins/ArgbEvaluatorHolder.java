// Stand-in for MagicIndicator's ArgbEvaluatorHolder (the library is not available here): mixes
// two ARGB colours channel by channel; fraction 0 gives the start colour, 1 the end colour.
package net.lucode.hackware.magicindicator.buildins;

public final class ArgbEvaluatorHolder {
    private ArgbEvaluatorHolder() {
    }

    public static int eval(float fraction, int startValue, int endValue) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int from = (startValue >>> shift) & 0xFF;
            int to = (endValue >>> shift) & 0xFF;
            int mixed = Math.round(from + (to - from) * fraction);
            result |= (Math.max(0, Math.min(255, mixed)) << shift);
        }
        return result;
    }
}
