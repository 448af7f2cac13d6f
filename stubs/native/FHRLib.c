/*
 * Stand-in for the native library FHRLib behind com.example.fhrdemo.JNI (the maker's library
 * can't be had). CalcFHRPer500ms takes 500 ms of the doppler's 8 kHz audio (4,000 samples) and
 * returns the fetal heart rate in beats a minute, or 0 while none is found. Each block's envelope
 * (mean absolute value over 10 ms) joins the last 3 s of envelope, and the rate comes from the lag of
 * the first autocorrelation peak between 50 and 240 bpm whose height with its higher neighbour is
 * within 85% of the highest such, refined by a parabola through the peak.
 * Built with gcc into libFHRLib.so by the pom (generate-resources), on java.library.path in tests.
 */
#include <jni.h>
#include <math.h>

#define ENV_RATE 100                 /* envelope points a second: one every 80 samples */
#define HISTORY (3 * ENV_RATE)       /* 3 s of envelope */
#define MIN_LAG (60 * ENV_RATE / 240)
#define MAX_LAG (60 * ENV_RATE / 50)

static double history[HISTORY];
static int filled;

static double autocorrelation(const double *x, int n, int lag) {
    double sum = 0, e0 = 0, e1 = 0;
    for (int i = 0; i + lag < n; i++) {
        sum += x[i] * x[i + lag];
        e0 += x[i] * x[i];
        e1 += x[i + lag] * x[i + lag];
    }
    return (e0 <= 0 || e1 <= 0) ? 0 : sum / sqrt(e0 * e1);
}

JNIEXPORT jint JNICALL Java_com_example_fhrdemo_JNI_CalcFHRPer500ms(JNIEnv *env, jobject self, jshortArray samples) {
    jsize n = (*env)->GetArrayLength(env, samples);
    jshort *s = (*env)->GetShortArrayElements(env, samples, NULL);
    int step = 8000 / ENV_RATE, points = n / step;
    if (points > HISTORY) points = HISTORY;
    for (int i = 0; i < HISTORY - points; i++) history[i] = history[i + points];
    for (int p = 0; p < points; p++) {
        double sum = 0;
        for (int k = 0; k < step; k++) sum += fabs((double) s[p * step + k]);
        history[HISTORY - points + p] = sum / step;
    }
    (*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);
    filled = filled + points > HISTORY ? HISTORY : filled + points;
    if (filled < 2 * MAX_LAG) return 0;

    double x[HISTORY], mean = 0;
    for (int i = 0; i < filled; i++) mean += history[HISTORY - filled + i];
    mean /= filled;
    for (int i = 0; i < filled; i++) x[i] = history[HISTORY - filled + i] - mean;

    double r[MAX_LAG + 2];
    for (int lag = MIN_LAG - 1; lag <= MAX_LAG + 1; lag++) r[lag] = autocorrelation(x, filled, lag);
    /* the first peak near the highest one, so a multiple of the period is not taken for it; a peak
       counts with its higher neighbour, so a period between two 10 ms steps (split over both) is not
       outweighed by a multiple of it that falls on a step */
    double h[MAX_LAG + 1], top = 0;
    for (int lag = MIN_LAG; lag <= MAX_LAG; lag++) {
        h[lag] = r[lag] + (r[lag - 1] > r[lag + 1] ? r[lag - 1] : r[lag + 1]);
        if (h[lag] > top) top = h[lag];
    }
    if (top < 1) return 0;
    int best = 0;
    for (int lag = MIN_LAG; lag <= MAX_LAG && best == 0; lag++)
        if (r[lag] > r[lag - 1] && r[lag] >= r[lag + 1] && h[lag] >= 0.85 * top) best = lag;
    if (best == 0) return 0;
    double denom = r[best - 1] - 2 * r[best] + r[best + 1];
    double lag = best + (denom == 0 ? 0 : 0.5 * (r[best - 1] - r[best + 1]) / denom);
    return (jint) lround(60.0 * ENV_RATE / lag);
}
