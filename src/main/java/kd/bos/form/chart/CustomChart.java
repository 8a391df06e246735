package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * CustomChart
 *
 */
@SdkPublic
public class CustomChart extends Chart {

}
