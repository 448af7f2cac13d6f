/*
 * Stand-in for the SP10 spirometer SDK's result record (vendor jar, not served): the lung
 * function values of one test, in the units the device reports (litres, litres/s, percent).
 */
package cn.com.valberia.jar.cases;

public class ParamInfo {
    public float mFVC;
    public float mFEV1;
    public float mPEF;
    public float mFEV1Per;
    public float mFEF25;
    public float mFEF2575;
    public float mFEF75;
}
