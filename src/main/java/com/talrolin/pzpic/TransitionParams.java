/*
 * Plain result of computeTransition: a step count and per-step x, y and width deltas.
 */
package com.talrolin.pzpic;

class TransitionParams {
    int steps;
    float dx;
    float dy;
    float dWidth;

    TransitionParams() {}
}
