// Stand-in for the scale maker's body-composition algorithm LFPeopleGeneral (no served package has
// it): the fields SDIC_Device_Health_4 reads. It computes what the driver's inputs allow (BMI,
// waist-hip ratio) and leaves the fields that need the maker's model at 0 or empty.
package com.brivevia.devices.tzc;

public class LFPeopleGeneral {

    public double lfWeightKg, lfHeightCm, lfBMI, lfWHR;
    public int lfSex, lfAge, lfHeartRate, lfWaist, lfHipLine, impedance;
    public String scaleType, scaleName;

    public double lfZTwoLegs, lfBodyAge, lfIdealWeightKg, lfBMR, lfVFAL, lfBoneKg, lfBodyfatPercentage,
            lfWaterPercentage, lfMuscleKg, lfProteinPercentage, lfBodyScore, lfMusclePercentage,
            lfBodyfatKg, lfStWeightKg, lfLoseFatWeightKg, lfControlWeightKg, lfFatControlKg,
            lfBonePercentage, lfBodyMuscleControlKg, lfVFPercentage;
    public int lfBodyType, lfHealthLevel, lfFatLevel;
    public String lfHealthReport = "";

    public LFPeopleGeneral(double weightKg, double heightCm, int sex, int age, int heartRate,
                           int waist, int hip, String scaleType, String scaleName) {
        lfWeightKg = weightKg;
        lfHeightCm = heightCm;
        lfSex = sex;
        lfAge = age;
        lfHeartRate = heartRate;
        lfWaist = waist;
        lfHipLine = hip;
        this.scaleType = scaleType;
        this.scaleName = scaleName;
        if (heightCm > 0) lfBMI = weightKg / (heightCm / 100 * (heightCm / 100));
        if (hip > 0) lfWHR = (double) waist / hip;
    }
}
