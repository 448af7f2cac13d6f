/*
 * Renders a 12-lead ECG report into a 1920x1080 bitmap, saves it as a PNG, then writes the same
 * samples as an HL7 AnnotatedECG XML file. The caller first passes a PNGReportBean to the public
 * initParams, which copies its labels, values, output paths and sample list into fields.
 * drawEcg12x1 then runs the whole pipeline: drawText draws the header and returns where the chart
 * starts. drawEcg and the private initParams lay out the grid, build a fresh LeadManager with
 * twelve lead rectangles and paint the background, and toDraw feeds samples to LeadManager to draw
 * the traces. The state that drawEcg creates (leadManager, mWavePaint, mGridRect and the sizes)
 * must exist before toDraw and getLeads use it.
 */
package com.brivevia.devices.m8000S;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.m8000S.LeadManager.Lead;
import com.brivevia.utils.CreateFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fields start with the same defaults as PNGReportBean and stay in use until
 * initParams(PNGReportBean) replaces them.
 */
public class PNGReport {
    /**
     * Log tag passed to BleLog in toDraw.
     */
    private static final String TAG = "PNGReport";
    /**
     * Title strings: titleText0 is centred at 30px on the first row; titleText1, titleText2 and
     * titleText3 share the second row at x offsets 0, 300 and 900 from leftMargin.
     */
    private String titleText0 = "心电报告单";
    private String titleText1 = "6ch x 2 + (1ch)";
    private String titleText2 = "【心电图特征】";
    private String titleText3 = "【心电图诊断】";

    /**
     * noteString is drawn right-aligned below the chart by drawTextNote. noteString2 is drawn
     * right-aligned just below the top of the chart area by drawTextNote2.
     */
    private String noteString = "注: 所有参数各结论需经医生最终确认";
    private String noteString2 = "0.67Hz - 40Hz AC 50Hz 25mm/s 10mm/mV";

    /**
     * ecgResult follows titleText3 on the second header row. checkDate is a prefix joined to the
     * current system time, which is drawn right-aligned on the last info row.
     */
    private String ecgResult = "正常心电图";
    private String checkDate = "检查日期: ";
    private String nameKey = "姓名: ";
    private String nameValue = "张三";

    /**
     * Each key/value pair is drawn as "key   value" plus a unit suffix chosen in drawText: bpm for
     * HR, ms for PR, QRS and QTc, º for the axes, mv for RV5/SV1.
     */
    private String hrKey = "HR: ";
    private String hrValue = "66";
    private String prKey = "PR间期: ";
    private String prValue = "186";

    private String IDKey = "ID: ";
    private String IDValue = "1223214234124";
    private String pzKey = "P轴: ";
    private String pzValue = "66";
    private String qrsKey = "QRS时限: ";
    private String qrsValue = "186";

    private String sexKey = "性别: ";
    private String sexValue = "男";
    private String qrszKey = "QRS轴: ";
    private String qrszValue = "66";
    private String qtcKey = "QTc间期: ";
    private String qtcValue = "186";

    private String ageKey = "出生: ";
    private String ageValue = "2019-10-10";
    private String tzKey = "T轴: ";
    private String tzValue = "66";
    private String rv5Key = "RV5/SV1: ";
    private String rv5Value = "1.59/2.32";

    //文件保存路径
    private String mFilePath;
    /**
     * When either path is null, drawEcg12x1 builds one under /sdcard/brivevia from the current
     * time in milliseconds.
     */
    private String mXMLPath;

    //画布尺寸
    private int mCanvasWidth = 1920;    //宽像素
    /**
     * Every layout position is derived from these bitmap dimensions and the margins below.
     */
    private int mCanvasHeight = 1080;   //高像素

    /**
     * leftMargin and rightMargin also become the left and right of rectEcg, and drawEcg treats
     * them as margins rather than coordinates. bottomMargin sets both rectEcg.bottom and the chart
     * height.
     */
    private int topMargin = 20;
    private int leftMargin = 50;
    private int rightMargin = 50;
    private int bottomMargin = 50;

    private Bitmap mBGBitmap;

    /**
     * These starting values are replaced in the private initParams: SMALL_GRID_PX becomes (int)
     * scale_x and LARGE_GRID_PX becomes five small cells.
     */
    private int SMALL_GRID_PX = 5;   //小格
    private int LARGE_GRID_PX = 25;   //大格

    /**
     * All four sizes are set in the private initParams. Row height is a sixth of the grid height,
     * column width is half the grid width, and the label gutter is two large cells. The
     * calibration pulse height depends on screen density.
     */
    private int mLeadHeight;    //导联行高
    private int mLeadWidth;     //导联区域宽
    private int mFontWidth;     //左侧字符宽度
    private int mStandardLen;   //标准电压刻度高度

    /**
     * scale_x works out to 1280 / WaveScreenAdaptation.getWithSize(), because the chart width
     * cancels out. It sets the small grid cell and LeadManager's pixels per millimetre.
     */
    private float scale_x;
    private float scale_y;

    /**
     * mPaintText is shared and reset to its size, stroke and colour by each text method before
     * use. mFontPaint and mWavePaint are created in the private initParams, so they are null until
     * drawEcg has run.
     */
    private Paint mPaintText;
    private Paint mFontPaint;
    private Paint mWavePaint;

    private List<ECGWaveData> mECGWaveDatas;

    /**
     * Each column holds LEAD_LINES rows. The labels are read as leadsName[line] for the left
     * column and leadsName[line + 6] for the right. The trailing empty entry keeps index 12 valid
     * if setBGBitmap's row loop makes a seventh pass.
     */
    private final int LEAD_LINES = 6;
    private String[] leadsName = new String[]{"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6",""};

    /**
     * Chart area snapped to whole large cells and centred in the space left after margins and
     * header text.
     */
    private Rect mGridRect;

    /**
     * Used for the display density and to construct LeadManager.
     */
    Activity mActivity;

    /**
     * Replaced with a new instance on each drawEcg call and null before the first one; getLeads
     * and toDraw depend on it.
     */
    private LeadManager leadManager;

    /**
     * The paint starts at 20px. drawText raises it to 30px for the title and sets it back to 20px
     * for the remaining rows.
     */
    public PNGReport(Activity activity) {
        mActivity = activity;
        mPaintText = new Paint();

        mPaintText.setTextSize(20f);             //设置 笔刷的字号 等宽于1个汉字
        mPaintText.setStrokeWidth(2.1f);        //设置 笔刷的宽度 可以使线条增粗; 2.1f 不是矢量，是像素
        mPaintText.setAntiAlias(true);          //设置 抗锯齿， false 文字有锯齿，true 无锯齿; 跟背景 画面有关；这些参数和背景相关
        mPaintText.setColor(Color.BLACK);  //设置显示为 黑色 不能设置为透明， 透明后不可显示
    }


    /**
     * Assigns every field by reference, including the wave list, so later changes the caller makes
     * to that list are seen by drawEcg12x1. Null paths are allowed and replaced later; a null
     * waveDatas is not, because drawEcg12x1 calls size() on it.
     */
    public void initParams(PNGReportBean pngReportBean) {
        titleText0 = pngReportBean.titleText0;
        titleText1 = pngReportBean.titleText1;
        titleText2 = pngReportBean.titleText2;
        titleText3 = pngReportBean.titleText3;

        noteString = pngReportBean.noteString;
        noteString2 = pngReportBean.noteString2;
        ecgResult = pngReportBean.ecgResult;
        checkDate = pngReportBean.checkDate;

        nameKey = pngReportBean.nameKey;
        nameValue = pngReportBean.nameValue;
        hrKey = pngReportBean.hrKey;
        hrValue = pngReportBean.hrValue;
        prKey = pngReportBean.prKey;
        prValue = pngReportBean.prValue;

        IDKey = pngReportBean.IDKey;
        IDValue = pngReportBean.IDValue;
        pzKey = pngReportBean.pzKey;
        pzValue = pngReportBean.pzValue;
        qrsKey = pngReportBean.qrsKey;
        qrsValue = pngReportBean.qrsValue;

        sexKey = pngReportBean.sexKey;
        sexValue = pngReportBean.sexValue;
        qrszKey = pngReportBean.qrszKey;
        qrszValue = pngReportBean.qrszValue;
        qtcKey = pngReportBean.qtcKey;
        qtcValue = pngReportBean.qtcValue;

        ageKey = pngReportBean.ageKey;
        ageValue = pngReportBean.ageValue;
        tzKey = pngReportBean.tzKey;
        tzValue = pngReportBean.tzValue;
        rv5Key = pngReportBean.rv5Key;
        rv5Value = pngReportBean.rv5Value;

        mFilePath = pngReportBean.mFilePath;
        mXMLPath = pngReportBean.mXMLPath;

        mECGWaveDatas = pngReportBean.waveDatas;
    }

    /**
     * The steps must run in this order. The header height fixes where the chart starts, drawEcg
     * builds the leads and paints that toDraw uses, and the PNG is written before the XML is
     * built. Any I/O failure is thrown to the caller, so the PNG may exist without the XML.
     */
    public void drawEcg12x1() throws Exception{

        // 创建位图
        Canvas canvas = new Canvas();
        // ARGB_8888 gives 4 bytes per pixel, so this bitmap is about 8.3 MB (1920 × 1080 × 4).
        Bitmap mBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        //  将Bitmap 的像素数据 情况 背景白色
        canvas.setBitmap(mBitmap);
        canvas.drawColor(Color.WHITE);

        float textStartYPosition = drawText(canvas);

        // right 存放右边距, drawEcg 按边距计算宽度
        Rect rectEcg = new Rect(leftMargin, (int) textStartYPosition, rightMargin, mCanvasHeight - bottomMargin);
        drawEcg(canvas, rectEcg, textStartYPosition);

        // The bottom note's baseline is rectEcg.bottom plus the text height plus 10. noteString2
        // uses the same offset from rectEcg.top, so it lands inside the upper edge of the chart
        // area.
        drawTextNote(canvas, noteString, rectEcg.bottom);
        drawTextNote2(canvas, noteString2, rectEcg.top);

        // There is one buffer per channel index 0 to 11 of getEcgWave(). They are emitted as leads
        // I, II, III, AVR, AVL, AVF and V1 to V6 in that order.
        StringBuffer stringBuffer = new StringBuffer("");
        StringBuffer stringBuffer2 = new StringBuffer("");
        StringBuffer stringBuffer3= new StringBuffer("");
        StringBuffer stringBuffer4 = new StringBuffer("");
        StringBuffer stringBuffer5 = new StringBuffer("");
        StringBuffer stringBuffer6 = new StringBuffer("");

        StringBuffer stringBuffer7 = new StringBuffer("");
        StringBuffer stringBuffer8 = new StringBuffer("");
        StringBuffer stringBuffer9= new StringBuffer("");
        StringBuffer stringBuffer10 = new StringBuffer("");
        StringBuffer stringBuffer11 = new StringBuffer("");
        StringBuffer stringBuffer12 = new StringBuffer("");

        // Draws on the same canvas after the grid and labels, so the traces sit on top of them.
        toDraw(canvas);

        String filePath = mFilePath;
        // Fallback PNG name uses the current time, so each run without a path writes a new file.
        if (filePath == null) {
            filePath = String.format("/sdcard/brivevia/brivevia%d.png", System.currentTimeMillis());
        }
        CreateFileUtil.createFile(filePath);
        FileOutputStream fos = new FileOutputStream(filePath);
        // PNG is lossless, so the quality argument has no effect on the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();

        // For each sample, the loop appends the converted value and then either the midpoint with
        // the next sample or, for the last sample, the value again. So n samples give 2n values
        // per lead: converted values 10 and 20 become "10 15 20 20".
        for (int i = 0; i < mECGWaveDatas.size(); i++) {
            stringBuffer.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[0]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[0]));
            } else {
                    stringBuffer.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[0]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[0])));
            }
            stringBuffer2.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[1]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer2.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[1]));
            } else {
                    stringBuffer2.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[1]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[1])));
            }
            stringBuffer3.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[2]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer3.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[2]));
            } else {
                    stringBuffer3.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[2]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[2])));
            }
            stringBuffer4.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[3]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer4.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[3]));
            } else {
                    stringBuffer4.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[3]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[3])));
            }
            stringBuffer5.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[4]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer5.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[4]));
            } else {
                    stringBuffer5.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[4]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[4])));
            }
            stringBuffer6.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[5]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer6.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[5]));
            } else {
                    stringBuffer6.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[5]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[5])));
            }
            stringBuffer7.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[6]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer7.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[6]));
            } else {
                    stringBuffer7.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[6]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[6])));
            }
            stringBuffer8.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[7]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer8.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[7]));
            } else {
                    stringBuffer8.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[7]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[7])));
            }
            stringBuffer9.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[8]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer9.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[8]));
            } else {
                    stringBuffer9.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[8]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[8])));
            }
            stringBuffer10.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[9]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer10.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[9]));
            } else {
                    stringBuffer10.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[9]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[9])));
            }
            stringBuffer11.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[10]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer11.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[10]));
            } else {
                    stringBuffer11.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[10]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[10])));
            }
            stringBuffer12.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[11]));
            if (i == mECGWaveDatas.size() - 1) {
                stringBuffer12.append(" " + convertData(mECGWaveDatas.get(i).getEcgWave()[11]));
            } else {
                    stringBuffer12.append(" " + interpolationCalculation(convertData(mECGWaveDatas.get(i).getEcgWave()[11]),
                            convertData(mECGWaveDatas.get(i + 1).getEcgWave()[11])));
            }
        }

        stringBuffer.toString().trim();
        // The untrimmed toString above is discarded. This split tokenises the trimmed string, and
        // the buffer is then cleared so it can be rebuilt from the capped token list. An empty
        // wave list yields a single empty token and an empty digits element.
        String[] waveArray = stringBuffer.toString().trim().split(" ");
        stringBuffer.setLength(0);
        // At most 10000 values are kept, fewer when mECGWaveDatas holds under 5000 samples. With
        // the XML increment of 0.001 s, 10000 values span 10 s.
        for(int i = 0; i < 10000 && i < waveArray.length; i ++) {
            stringBuffer.append(" " + waveArray[i]);
        }
        // trim removes the leading space that each appended token brings.
        String stringBufferV1 = stringBuffer.toString().trim();

        // The other eleven leads repeat lead I's tokenise, cap at 10000 values and rebuild steps
        // on their own buffers.
        stringBuffer2.toString().trim();
        String[] waveArray2 = stringBuffer2.toString().trim().split(" ");
        stringBuffer2.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray2.length; i ++) {
            stringBuffer2.append(" " + waveArray2[i]);
        }
        String stringBufferV2 = stringBuffer2.toString().trim();

        stringBuffer3.toString().trim();
        String[] waveArray3 = stringBuffer3.toString().trim().split(" ");
        stringBuffer3.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray3.length; i ++) {
            stringBuffer3.append(" " + waveArray3[i]);
        }
        String stringBufferV3 = stringBuffer3.toString().trim();

        stringBuffer4.toString().trim();
        String[] waveArray4 = stringBuffer4.toString().trim().split(" ");
        stringBuffer4.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray4.length; i ++) {
            stringBuffer4.append(" " + waveArray4[i]);
        }
        String stringBufferV4 = stringBuffer4.toString().trim();

        stringBuffer5.toString().trim();
        String[] waveArray5 = stringBuffer5.toString().trim().split(" ");
        stringBuffer5.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray5.length; i ++) {
            stringBuffer5.append(" " + waveArray5[i]);
        }
        String stringBufferV5 = stringBuffer5.toString().trim();

        stringBuffer6.toString().trim();
        String[] waveArray6 = stringBuffer6.toString().trim().split(" ");
        stringBuffer6.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray6.length; i ++) {
            stringBuffer6.append(" " + waveArray6[i]);
        }
        String stringBufferV6 = stringBuffer6.toString().trim();

        stringBuffer7.toString().trim();
        String[] waveArray7 = stringBuffer7.toString().trim().split(" ");
        stringBuffer7.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray7.length; i ++) {
            stringBuffer7.append(" " + waveArray7[i]);
        }
        String stringBufferV7 = stringBuffer7.toString().trim();

        stringBuffer8.toString().trim();
        String[] waveArray8 = stringBuffer8.toString().trim().split(" ");
        stringBuffer8.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray8.length; i ++) {
            stringBuffer8.append(" " + waveArray8[i]);
        }
        String stringBufferV8 = stringBuffer8.toString().trim();

        stringBuffer9.toString().trim();
        String[] waveArray9 = stringBuffer9.toString().trim().split(" ");
        stringBuffer9.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray9.length; i ++) {
            stringBuffer9.append(" " + waveArray9[i]);
        }
        String stringBufferV9 = stringBuffer9.toString().trim();

        stringBuffer10.toString().trim();
        String[] waveArray10 = stringBuffer10.toString().trim().split(" ");
        stringBuffer10.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray10.length; i ++) {
            stringBuffer10.append(" " + waveArray10[i]);
        }
        String stringBufferV10 = stringBuffer10.toString().trim();

        stringBuffer11.toString().trim();
        String[] waveArray11 = stringBuffer11.toString().trim().split(" ");
        stringBuffer11.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray11.length; i ++) {
            stringBuffer11.append(" " + waveArray11[i]);
        }
        String stringBufferV11 = stringBuffer11.toString().trim();

        stringBuffer12.toString().trim();
        String[] waveArray12 = stringBuffer12.toString().trim().split(" ");
        stringBuffer12.setLength(0);
        for(int i = 0; i < 10000 && i < waveArray12.length; i ++) {
            stringBuffer12.append(" " + waveArray12[i]);
        }
        String stringBufferV12 = stringBuffer12.toString().trim();

        // lowTime is endMillis minus one millisecond per value of lead I, capped at 10000, to
        // match the 0.001 s increment: 3000 samples give 6000 values, so low is 6 s before high.
        // Locale.US keeps the digits ASCII.
        long endMillis = System.currentTimeMillis();
        SimpleDateFormat xmlTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US);
        String lowTime = xmlTimeFormat.format(new Date(endMillis - Math.min(10000, waveArray.length)));
        String highTime = xmlTimeFormat.format(new Date(endMillis));

        // The root element declares the HL7 v3 namespace, the vocabulary namespace and the schema
        // location used by the AnnotatedECG document.
        String xmlTitle = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<AnnotatedECG xmlns=\"urn:hl7-org:v3\" xmlns:voc=\"urn:hl7-org:v3/voc\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xsi:schemaLocation=\"urn:hl7-org:v3 ../schema/PORT_MT020001.xsd\" " +
                "type=\"Observation\">";

        // The fixed series header repeats lowTime and highTime in both effectiveTime elements and
        // in the head of the time sequence, so all three always agree.
        String xmlBody1 =  "<id root=\"c2da2aaa-e912-4b9c-849e-941168d00025\"/><code " +
                "code=\"93000\" codeSystem=\"2.16.840.1.113883.6.12\" " +
                "codeSystemName=\"CPT-4\"/><effectiveTime>\n" +
                "        <low value=\"" + lowTime + "\"/>\n" +
                "        <high value=\"" + highTime + "\"/>\n" +
                "    </effectiveTime>\n" +
                "    <componentOf>\n" +
                "        <timepointEvent>\n" +
                "            <componentOf>\n" +
                "                <subjectAssignment>\n" +
                "                    <subject>\n" +
                "                        <trialSubject>\n" +
                "                            <code code=\"ENROLLED\" codeSystem=\"2.16.840.1.113883.5.111\"/>\n" +
                "                            <subjectDemographicPerson>\n" +
                "                                <name/>\n" +
                "                                <administrativeGenderCode code=\"\" codeSystem=\"2.16.840.1.113883.5.1\"/>\n" +
                "                                <raceCode code=\"2028-9\" codeSystem=\"2.16.840.1.113883.5.104\"/>\n" +
                "                            </subjectDemographicPerson>\n" +
                "                        </trialSubject>\n" +
                "                    </subject>\n" +
                "                    <subject>\n" +
                "                        <trialSubject>\n" +
                "                            <id root=\"2.16.840.1.113883.3.456\" extension=\"0000\"/>\n" +
                "                        </trialSubject>\n" +
                "                    </subject>\n" +
                "                    <componentOf>\n" +
                "                        <clinicalTrial/>\n" +
                "                    </componentOf>\n" +
                "                </subjectAssignment>\n" +
                "            </componentOf>\n" +
                "        </timepointEvent>\n" +
                "    </componentOf>\n" +
                "    <component>\n" +
                "        <series>\n" +
                "            <code code=\"RHYTHM\" codeSystem=\"2.16.840.1.113883.5.4\"/>\n" +
                "            <effectiveTime>\n" +
                "                <low value=\"" + lowTime + "\"/>\n" +
                "                <high value=\"" + highTime + "\"/>\n" +
                "            </effectiveTime>\n" +
                "            <component>\n" +
                "                <sequenceSet>\n" +
                "                    <component>\n" +
                "                        <sequence>\n" +
                "                            <code code=\"TIME_ABSOLUTE\" codeSystem=\"2.16.840.1.113883.5.4\"/>\n" +
                "                            <value xsi:type=\"GLIST_TS\">\n" +
                "                                <head value=\"" + lowTime + "\"/>\n" +
                "                                <increment value=\"0.001\" unit=\"s\"/>\n" +
                "                            </value>\n" +
                "                        </sequence>\n" +
                "                    </component>\n";

        // xmlBody2 to xmlBody6 are fragments stitched around each lead's variable parts in this
        // order: lead name, origin, scale, then digits.
        String xmlBody2 = "                    <component>\n" +
                "                        <sequence>\n" +
                "                            <code code=\"MDC_ECG_LEAD_";

        String xmlBody3 = "\" codeSystem=\"2.16.840.1.113883.6.24\" codeSystemName=\"MDC\"/>\n" +
                "                            <value xsi:type=\"SLIST_PQ\">\n" +
                "                                <origin value=\"";

        String xmlBody4 = "\" unit=\"uV\"/>\n" +
                "                                <scale value=\"";

        String xmlBody5 = "\" unit=\"uV\"/>\n" +
                "                                <digits>";

        String xmlBody6 = "</digits>\n" +
                "                            </value>\n" +
                "                        </sequence>\n" +
                "                    </component>\n";

        String sqxml = "                </sequenceSet>\n" +
                "            </component>\n" +
                "        </series>\n" +
                "    </component>\n" +
                "    <caseinformation>\n" +
                "        <uniquecode>F3E6B42D8DF833C7</uniquecode>\n" +
                "    </caseinformation>\n" +
                "</AnnotatedECG>\n";

        // Origin 0 and scale 1 are int literals turned into text by concatenation, so each lead's
        // digits are the convertData integers read directly in uV. The MDC lead codes use
        // uppercase AVR, AVL and AVF.
        String xmlData = xmlTitle + xmlBody1 +
                xmlBody2 + "I" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV1 + xmlBody6 +
                xmlBody2 + "II" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV2 + xmlBody6 +
                xmlBody2 + "III" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV3 + xmlBody6 +
                xmlBody2 + "AVR" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV4 + xmlBody6 +
                xmlBody2 + "AVL" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV5 + xmlBody6 +
                xmlBody2 + "AVF" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV6 + xmlBody6 +
                xmlBody2 + "V1" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV7 + xmlBody6 +
                xmlBody2 + "V2" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV8 + xmlBody6 +
                xmlBody2 + "V3" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV9 + xmlBody6 +
                xmlBody2 + "V4" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV10 + xmlBody6 +
                xmlBody2 + "V5" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV11 + xmlBody6 +
                xmlBody2 + "V6" + xmlBody3 + 0 + xmlBody4 +
                1 + xmlBody5 + stringBufferV12 + xmlBody6 + sqxml;

        // Fallback XML name is built from a separate currentTimeMillis call, so it can differ from
        // the PNG's fallback name.
        String xmlPath = mXMLPath;
        if (xmlPath == null) {
            xmlPath = String.format("/sdcard/brivevia/brivevia%d.xml", System.currentTimeMillis());
        }
        CreateFileUtil.createFile(xmlPath);
        File file = new File(xmlPath);
        // println appends a line separator after the closing root tag.
        PrintStream ps = new PrintStream(new FileOutputStream(file));
        ps.println(xmlData);// 往文件里写入字符串
        ps.close();
    }

    /**
     * Midpoint truncated toward zero by the int cast: (3 + 4) * 0.5 = 3.5 gives 3, and (-3 + -4) *
     * 0.5 = -3.5 gives -3.
     */
    public int interpolationCalculation(int a, int b) {
        return (int) ((a + b) * 0.5);
    }


    /**
     * Fewer than 200 samples returns silently. From 200 up, the size is logged, but traces are
     * drawn only with at least 2650 samples, and then exactly the first 2650 are fed. calcPath
     * must run after all samples are added and before drawEcgPath.
     */
    private void toDraw(Canvas canvas){
        if (mECGWaveDatas == null ||
                mECGWaveDatas.size() < 200) {
            return;
        }

        BleLog.e(TAG, String.format("mECGWaveDatas.size(): %d", mECGWaveDatas.size()));

        if(mECGWaveDatas.size() >= 2650){
            for (int j = 0; j < 2650; j++) {
                leadManager.addEcgData(mECGWaveDatas.get(j));
            }

            leadManager.calcPath();
            leadManager.drawEcgPath(canvas, mWavePaint);
        }

    }

    /**
     * Returns the y just below the last info row: that row's baseline plus one line height.
     * Heights come from getTextBounds ink bounds, not font line metrics.
     */
    private float drawText(Canvas canvas) {
        mPaintText.setTextSize(30f);             //设置 笔刷的字号 等宽于1个汉字
        mPaintText.setStrokeWidth(2.1f);        //设置 笔刷的宽度 可以使线条增粗; 2.1f 不是矢量，是像素
        mPaintText.setAntiAlias(true);          //设置 抗锯齿， false 文字有锯齿，true 无锯齿; 跟背景 画面有关；这些参数和背景相关
        mPaintText.setColor(Color.BLACK);  //设置显示为 黑色 不能设置为透明， 透明后不可显示

        //1 第一行
        float w1line = widthWithString(titleText0, mPaintText);  //获取string 的像素宽度
        float h1line = heightWithString(titleText0, mPaintText);
        float xPosition = (float) (mCanvasWidth * 0.5 - w1line * 0.5);

        float yPosition = h1line + topMargin;

        canvas.drawText(titleText0, xPosition, yPosition, mPaintText);  //string 的坐标

        mPaintText.setTextSize(20f);             //设置 笔刷的字号 等宽于1个汉字
        // h3line is measured from titleText0 at 20px and used as the row unit. The second row sits
        // three units below the title and each later row two units below the previous one.
        float w3line = widthWithString(titleText0, mPaintText);  //获取string 的像素宽度
        float h3line = heightWithString(titleText0, mPaintText);//获取string 的像素高度

        xPosition = leftMargin;
        yPosition = yPosition + (h3line * 3.0f);

        canvas.drawText(titleText1, xPosition, yPosition, mPaintText);  //string 的坐标

        float moveDistance = 300f;

        xPosition += moveDistance;
        canvas.drawText(titleText2, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance * 2;
        String inputString = String.format("%s  %s", titleText3, ecgResult);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition = leftMargin;
        yPosition = yPosition + h3line + h3line;
        inputString = String.format("%s   %s", nameKey,nameValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        float moveDistance2 = 10f;

        // Value columns sit at leftMargin, +310 and +610, so 50, 360 and 660 with the defaults.
        // The second header row uses +300 and +900 instead.
        xPosition += moveDistance + moveDistance2;
        inputString = String.format("%s   %s bpm", hrKey,hrValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance;
        inputString = String.format("%s   %s ms", prKey,prValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition = leftMargin;
        yPosition = yPosition + h3line + h3line;
        inputString = String.format("%s   %s", IDKey,IDValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance + moveDistance2;
        inputString = String.format("%s   %s º", pzKey,pzValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance;
        inputString = String.format("%s   %s ms", qrsKey,qrsValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition = leftMargin;
        yPosition = yPosition + h3line + h3line;
        inputString = String.format("%s   %s", sexKey,sexValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance + moveDistance2;
        inputString = String.format("%s   %s º", qrszKey,qrszValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance;
        inputString = String.format("%s   %s ms", qtcKey,qtcValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition = leftMargin;
        yPosition = yPosition + h3line + h3line;
        inputString = String.format("%s   %s", ageKey,ageValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance + moveDistance2;
        inputString = String.format("%s   %s º", tzKey,tzValue);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        xPosition += moveDistance;
        inputString = String.format("%s   %s mv", rv5Key,rv5Value);
        canvas.drawText(inputString, xPosition, yPosition, mPaintText);  //string 的坐标

        long currentTimestamp = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String systemDateTime = simpleDateFormat.format(new Date(currentTimestamp));

        inputString = String.format("%s%s", checkDate,systemDateTime);
        float w4line = widthWithString(inputString, mPaintText);  //获取string 的像素宽度

        // Right-aligned so the string ends rightMargin pixels from the canvas edge: x = 1920 -
        // (width + 50).
        xPosition = mCanvasWidth - (w4line + rightMargin);
        canvas.drawText(String.format("%s", inputString), xPosition, yPosition, mPaintText);  //string 的坐标

        yPosition = yPosition + h3line;

        return yPosition;
    }

    /**
     * Uses the same right alignment and baseline rule as drawTextNote, but draws 10px further
     * left.
     */
    private void drawTextNote2(Canvas canvas, String inputString, float textStartYPosition) {
        mPaintText.setTextSize(20f);                  //设置 笔刷的字号 等宽于1个汉字
        mPaintText.setStrokeWidth(2.1f);         //设置 笔刷的宽度 可以使线条增粗; 2.1f 不是矢量，是像素
        mPaintText.setAntiAlias(true);           //设置 抗锯齿， false 文字有锯齿，true 无锯齿; 跟背景 画面有关；这些参数和背景相关
        mPaintText.setColor(Color.BLACK); //设置显示为 黑色 不能设置为透明， 透明后不可显示

        float w5line = widthWithString(inputString, mPaintText);   //获取string 的像素宽度
        float h5line = heightWithString(inputString, mPaintText);//获取string 的像素高度

        float xPosition = mCanvasWidth - (w5line + rightMargin);
        float yPosition = textStartYPosition + (h5line + 10);
        inputString = String.format("%s", inputString);

        canvas.drawText(inputString, xPosition - 10f, yPosition, mPaintText); //string 的坐标
    }

    private void drawTextNote(Canvas canvas, String inputString, float textStartYPosition) {//底部的一行字

        mPaintText.setTextSize(20f);                  //设置 笔刷的字号 等宽于1个汉字
        mPaintText.setStrokeWidth(2.1f);         //设置 笔刷的宽度 可以使线条增粗; 2.1f 不是矢量，是像素
        mPaintText.setAntiAlias(true);           //设置 抗锯齿， false 文字有锯齿，true 无锯齿; 跟背景 画面有关；这些参数和背景相关
        mPaintText.setColor(Color.BLACK); //设置显示为 黑色 不能设置为透明， 透明后不可显示

        float w5line = widthWithString(inputString, mPaintText);   //获取string 的像素宽度
        float h5line = heightWithString(inputString, mPaintText);//获取string 的像素高度

        float xPosition = mCanvasWidth - (w5line + rightMargin);
        float yPosition = textStartYPosition + (h5line + 10);
        inputString = String.format("%s", inputString);

        canvas.drawText(inputString, xPosition, yPosition, mPaintText); //string 的坐标

        xPosition = leftMargin;
        inputString = String.format("Copyright © %d BriveVia. All rights reserved.", Calendar.getInstance().get(Calendar.YEAR));
        canvas.drawText(inputString, xPosition, yPosition, mPaintText); //string 的坐标

    }

    //绘制 心电图表格和曲线
    private void drawEcg(Canvas canvas, Rect rectEcg, float textStartYPosition) {
        //内部网格外围矩形区域 一条矩形
        int ecgWidth = mCanvasWidth - rectEcg.left - rectEcg.right;
        // The width treats rectEcg.left and rectEcg.right as margins, 1920 - 50 - 50 = 1820. The
        // height subtracts bottomMargin directly rather than reading rectEcg.bottom.
        int ecgHeight = mCanvasHeight - rectEcg.top - bottomMargin;

        initParams(canvas, ecgWidth, ecgHeight, textStartYPosition);
    }

    /**
     * leadManager is created only by drawEcg, so this needs a prior drawEcg12x1 call.
     */
    public ArrayList<Lead> getLeads() {
        return leadManager.mLeads;
    }

    /**
     * Builds the layout from the chart size. It creates a new LeadManager, derives the cell sizes,
     * centres mGridRect, adds twelve lead rectangles, creates the label and wave paints, and
     * finally draws the grid and labels.
     */
    private void initParams(Canvas canvas, int ecgWidth, int ecgHeight, float textStartYPosition) {
        leadManager = new LeadManager(mActivity);

        scale_x = ecgWidth / (WaveScreenAdaptation.getWithSize() * (ecgWidth / 1280f));
        scale_y = ecgHeight / (WaveScreenAdaptation.getHeiSize() * (ecgHeight / 800f));

        // The cast truncates, so scale_x must be at least 1. Otherwise LARGE_GRID_PX is 0 and the
        // divisions below throw ArithmeticException.
        SMALL_GRID_PX = (int) scale_x;   //小格
        LARGE_GRID_PX = SMALL_GRID_PX * 5;   //大格

        // Width and height are rounded down to whole large cells and the remainder split evenly.
        // For example, 1820 with 25px cells gives w = 1800 and _left = 10 + 50 = 60.
        int w = ecgWidth / LARGE_GRID_PX * LARGE_GRID_PX;
        int h = ecgHeight / LARGE_GRID_PX * LARGE_GRID_PX;
        int _left = (ecgWidth - w) / 2 + leftMargin;
        int _up = (ecgHeight - h) / 2 + (int) textStartYPosition;

        mGridRect = new Rect(_left, _up, _left + w, _up + h);

        mFontWidth = LARGE_GRID_PX * 2;
        mLeadHeight = (mGridRect.bottom - mGridRect.top) / LEAD_LINES;
        mLeadWidth = (mGridRect.right - mGridRect.left) / 2;

        final float density = mActivity.getResources().getDisplayMetrics().density;
        // 50 / (1 / scale_x) is 50 * scale_x rounded; a scale_x of 5 gives 250.
        int standardLen = (int) (50 / (1.0 / scale_x) + 0.5);
        leadManager.setRangeLen(standardLen);
        leadManager.setPxPerMm(scale_x);

        // About 15.75 × density rounded; at density 2, 31.496 + 0.5 truncates to 31.
        mStandardLen = (int) (4000f / 254 * density + 0.5);

        // Lead rectangles are added row by row down the left column, then down the right column.
        // The left ones span from the label gutter to mid-grid and the right ones from mid-grid
        // plus the gutter to the grid's right edge.
        Lead lead1 = new Lead(new Rect(mGridRect.left + mFontWidth,
                mGridRect.top, mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight));
        leadManager.addLead(lead1);
        Lead lead2 = new Lead(new Rect(mGridRect.left + mFontWidth,
                mGridRect.top + mLeadHeight, mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 2));
        leadManager.addLead(lead2);
        Lead lead3 = new Lead(new Rect(mGridRect.left + mFontWidth,
                mGridRect.top + mLeadHeight * 2, mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 3));
        leadManager.addLead(lead3);
        Lead lead4 = new Lead(new Rect(mGridRect.left + mFontWidth,
                mGridRect.top + mLeadHeight * 3, mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 4));
        leadManager.addLead(lead4);
        Lead lead5 = new Lead(new Rect(mGridRect.left + mFontWidth,
                mGridRect.top + mLeadHeight * 4, mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 5));
        leadManager.addLead(lead5);
        Lead lead6 = new Lead(new Rect(mGridRect.left + mFontWidth,
                mGridRect.top + mLeadHeight * 5, mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 6));
        leadManager.addLead(lead6);

        Lead lead7 = new Lead(new Rect(mGridRect.left + mLeadWidth + mFontWidth,
                mGridRect.top, mGridRect.right, mGridRect.top + mLeadHeight));
        leadManager.addLead(lead7);

        Lead lead8 = new Lead(new Rect(mGridRect.left + mLeadWidth + mFontWidth,
                mGridRect.top + mLeadHeight, mGridRect.right, mGridRect.top + mLeadHeight * 2));
        leadManager.addLead(lead8);

        Lead lead9 = new Lead(new Rect(mGridRect.left + mLeadWidth + mFontWidth,
                mGridRect.top + mLeadHeight * 2, mGridRect.right, mGridRect.top + mLeadHeight * 3));
        leadManager.addLead(lead9);

        Lead lead10 = new Lead(new Rect(mGridRect.left + mLeadWidth + mFontWidth,
                mGridRect.top + mLeadHeight * 3, mGridRect.right, mGridRect.top + mLeadHeight * 4));
        leadManager.addLead(lead10);

        Lead lead11 = new Lead(new Rect(mGridRect.left + mLeadWidth + mFontWidth,
                mGridRect.top + mLeadHeight * 4, mGridRect.right, mGridRect.top + mLeadHeight * 5));
        leadManager.addLead(lead11);

        Lead lead12 = new Lead(new Rect(mGridRect.left + mLeadWidth + mFontWidth,
                mGridRect.top + mLeadHeight * 5, mGridRect.right, mGridRect.top + mLeadHeight * 6));
        leadManager.addLead(lead12);

        // Centre alignment makes the x passed to drawText the label's horizontal centre.
        mFontPaint = new Paint();
        mFontPaint.setColor(Color.BLACK);
        mFontPaint.setAntiAlias(true);
        mFontPaint.setTextSize(15f);
        mFontPaint.setTextAlign(Paint.Align.CENTER);

        mWavePaint = new Paint();
        // CornerPathEffect(5) rounds the joints of the trace polyline. STROKE style keeps the path
        // from being filled.
        mWavePaint.setPathEffect(new CornerPathEffect(5f));
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(1f);
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(Color.BLACK);

        // 设置背景
        setBGBitmap(canvas);
    }

    /**
     * The small grid is drawn before the large grid so the darker large lines cover it where they
     * overlap. The paint is then switched to black for the calibration pulses.
     */
    private void setBGBitmap(Canvas bgCanvas) {
        Paint mGridPaint = new Paint(); // 大网格
        Paint mSmallGridPaint = new Paint(); // 小网格

        mSmallGridPaint.setColor(Color.parseColor("#EBD3D8"));  //小网格颜色
        mGridPaint.setColor(Color.parseColor("#EBAEBF"));  // 大网格颜色

        // 竖线，小网格
        for (int i = mGridRect.left; i <= mGridRect.right; i += SMALL_GRID_PX) {
            bgCanvas.drawLine(i, mGridRect.top, i, mGridRect.bottom, mSmallGridPaint);
        }
        // 横线，小网格
        for (int i = mGridRect.top; i <= mGridRect.bottom; i += SMALL_GRID_PX) {
            bgCanvas.drawLine(mGridRect.left, i, mGridRect.right, i, mSmallGridPaint);
        }

        // 竖线，大网格
        for (int i = mGridRect.left; i <= mGridRect.right; i += LARGE_GRID_PX) {
            bgCanvas.drawLine(i, mGridRect.top, i, mGridRect.bottom, mGridPaint);
        }
        // 横线，大网格
        for (int i = mGridRect.top; i <= mGridRect.bottom; i += LARGE_GRID_PX) {
            bgCanvas.drawLine(mGridRect.left, i, mGridRect.right, i, mGridPaint);
        }

        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        int lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        mGridPaint.setColor(Color.BLACK);
        int line = 0;
        // i walks the row centres. In each row the label is drawn 5px above the pulse top, and the
        // pulse spans from i - mStandardLen/2 to i + mStandardLen/2.
        for (int i = mGridRect.top + mLeadHeight/2; i <= mGridRect.bottom; i += mLeadHeight) {
            // 校正
            if (line != LEAD_LINES) {
                setLeadStandard(bgCanvas, mGridPaint, mGridRect.left + mFontWidth / 2, i + mStandardLen / 2);
            }
            bgCanvas.drawText(leadsName[line], mGridRect.left + mFontWidth / 2, i - mStandardLen / 2 - 5, mFontPaint);

            if (line != LEAD_LINES) {
                setLeadStandard(bgCanvas, mGridPaint, mGridRect.left + mLeadWidth + mFontWidth / 2, i + mStandardLen / 2);
            }
            bgCanvas.drawText(leadsName[line + LEAD_LINES], mGridRect.left + mLeadWidth + mFontWidth / 2, i - mStandardLen / 2 - 5, mFontPaint);
            line++;
        }
    }

    /**
     * The 20 floats form five segments: a lead-in at the baseline, a rise of mStandardLen, a flat
     * top, a fall, and a lead-out. The step q = mStandardLen*4/5/4 uses integer division; 32 gives
     * 128/5 = 25, then 25/4 = 6, so the pulse spans x ± 6 with stubs out to x ± 12.
     */
    private void setLeadStandard(Canvas gridCanvas, Paint paint, int start_x, int start_y) {
        float[] groups = new float[20];
        // 标准方格线
        groups[0] = start_x - mStandardLen * 4 / 5 / 4 * 2; // x
        groups[1] = start_y;   // y
        groups[2] = start_x - mStandardLen * 4 / 5 / 4; // x
        groups[3] = start_y;   // y

        groups[4] = start_x - mStandardLen * 4 / 5 / 4;   // x
        groups[5] = start_y;   // y
        groups[6] = start_x - mStandardLen * 4 / 5 / 4;   // x
        groups[7] = start_y - mStandardLen;   // y

        groups[8] = start_x - mStandardLen * 4 / 5 / 4;   // x
        groups[9] = start_y - mStandardLen;   // y
        groups[10] = start_x + mStandardLen * 4 / 5 / 4;  // x
        groups[11] = start_y - mStandardLen;  // y

        groups[12] = start_x + mStandardLen * 4 / 5 / 4;   // x
        groups[13] = start_y - mStandardLen;
        groups[14] = start_x + mStandardLen * 4 / 5 / 4;  // x
        groups[15] = start_y;   // y
        groups[16] = start_x + mStandardLen * 4 / 5 / 4;  // x
        groups[17] = start_y;   // y
        groups[18] = start_x + mStandardLen * 4 / 5 / 4 * 2;  // x
        groups[19] = start_y;   // y
        gridCanvas.drawLines(groups, paint);
    }

    /**
     * Returns the glyph ink-bounds width, which can be narrower than the advance width that
     * drawText uses.
     */
    private float widthWithString(String str, Paint paint) {
        Rect rect = new Rect();          //慢
        paint.getTextBounds(str, 0, str.length(), rect);

        return rect.width();
    }

    private float heightWithString(String str, Paint paint) {
        Rect rect = new Rect();          //慢
        paint.getTextBounds(str, 0, str.length(), rect);

        return rect.height();
    }

    /**
     * Computes -((v + 700) * 1.1428572 - 800) and truncates toward zero. An input of 0 gives 0,
     * 700 gives -800 and -700 gives 800.
     */
    public int convertData(float dataValue) {
        dataValue = (dataValue - (-700)) * 1.1428572f + (-800);
        dataValue = -dataValue;

        return (int) dataValue;
    }

    /**
     * Input bundle for initParams(PNGReportBean). The text defaults match PNGReport's own, null
     * paths select the /sdcard fallbacks, and waveDatas must be set before drawEcg12x1.
     */
    public static class PNGReportBean {
        public String titleText0 = "心电报告单";
        public String titleText1 = "6ch x 2 + (1ch)";
        public String titleText2 = "【心电图特征】";
        public String titleText3 = "【心电图诊断】";

        public String noteString = "注: 所有参数各结论需经医生最终确认";
        public String noteString2 = "0.67Hz - 40Hz AC 50Hz 25mm/s 10mm/mV";

        public String ecgResult = "正常心电图";
        public String checkDate = "检查日期: ";
        public String nameKey = "姓名: ";
        public String nameValue = "张三";

        public String hrKey = "HR: ";
        public String hrValue = "66";
        public String prKey = "PR间期: ";
        public String prValue = "186";

        public String IDKey = "ID: ";
        public String IDValue = "1223214234124";
        public String pzKey = "P轴: ";
        public String pzValue = "66";
        public String qrsKey = "QRS时限: ";
        public String qrsValue = "186";

        public String sexKey = "性别: ";
        public String sexValue = "男";
        public String qrszKey = "QRS轴: ";
        public String qrszValue = "66";
        public String qtcKey = "QTc间期: ";
        public String qtcValue = "186";

        public String ageKey = "出生: ";
        public String ageValue = "2019-10-10";
        public String tzKey = "T轴: ";
        public String tzValue = "66";
        public String rv5Key = "RV5/SV1: ";
        public String rv5Value = "1.59/2.32";

        public List<ECGWaveData> waveDatas = null;
        public String mFilePath = null;
        public String mXMLPath = null;
    }
}
