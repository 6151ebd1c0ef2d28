/*
 * Loads thermal images into native JNA handles and answers each display operation with a
 * JSONObject built from a ResultUtil result plus a "flag" string from "1" to "8" that tells which
 * operation produced it. InitImg reads the image bytes, detects the standard, loads them into the
 * handle for that standard and returns the rendered image, palette, colour-bar range, hottest and
 * coldest points and measurement parameters. Every later method looks up that standard in
 * imgFormatMap and the handle in pointerMap, changes or queries the handle, and usually re-renders
 * it. HKPALETTE, HKAutoImaging and the two imaging bounds mirror the current display state so that
 * saveIrImg can write it into a GBIR label.
 */
package com.hk.obvozo.analysis.utils;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.analysis.dynamic.GBImage;
import com.hk.obvozo.analysis.dynamic.HKImage;
import com.hk.obvozo.analysis.dynamic.PIR;
import com.hk.obvozo.analysis.enums.JnaImgEnum;
import com.hk.obvozo.analysis.request.AnalysisParam;
import com.hk.obvozo.analysis.request.ColorMark;
import com.hk.obvozo.analysis.request.InitImgParam;
import com.hk.obvozo.analysis.request.Max;
import com.hk.obvozo.analysis.request.Min;
import com.hk.obvozo.analysis.request.PaletteParam;
import com.hk.obvozo.analysis.request.TemperatureParam;
import com.hk.obvozo.analysis.result.AnalysisTempResult;
import com.hk.obvozo.analysis.result.HKAnas;
import com.hk.obvozo.analysis.result.ImagingRangeResult;
import com.hk.obvozo.analysis.result.ImgResult;
import com.hk.obvozo.analysis.result.InitImgResult;
import com.hk.obvozo.analysis.result.TemperatureParaResult;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.enums.SystemEnum;
import com.hk.obvozo.result.ResultUtil;
import com.hk.obvozo.utils.FileUtil;
import com.hk.obvozo.utils.MyObjectUtil;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All methods share static state. InitImg must have loaded an HKIR or GBIR image first, because
 * every other method takes the native handle from pointerMap using the standard that InitImg
 * recorded. If no handle exists, pHandle is null and the first getValue() throws.
 */
public class ImageUtils {


	/**
	 * Native handles keyed by the JnaImgEnum value of the standard; at most one is created per
	 * standard and then reused, so each new InitImg loads its image into the same handle as the
	 * previous image of that standard.
	 */
	public static Map<String,PointerByReference> pointerMap = new HashMap<>();

	/**
	 * Holds a single entry, under a fixed key, for the standard detected by the latest InitImg; it
	 * is overwritten even when that standard has no handle.
	 */
	public static Map<String,String> imgFormatMap = new HashMap<>();

	/**
	 * Holds a single entry, under a fixed key, for the URL suffix of the latest HKIR or GBIR
	 * image; it is passed to ImageOperationUtils.getImageBits whenever an image is re-rendered.
	 */
	public static Map<String,String> imgSuffixMap = new HashMap<>();


	/**
	 * Palette last applied to the handle, set by InitImg and setPalette and written into GBIR
	 * labels by saveIrImg.
	 */
	public static byte HKPALETTE = 5;

	/**
	 * 1 while the imaging range is automatic and 0 after a manual range; saveIrImg writes
	 * HKImagingLow and HKImagingHigh into the label only when this is 0.
	 */
	public static byte HKAutoImaging = 1;

	/**
	 * Upper bound of a manual imaging range in AD units; it keeps its old value after a switch
	 * back to automatic imaging.
	 */
	public static short HKImagingHigh = 0;

	/**
	 * Lower bound of a manual imaging range in AD units, set together with HKImagingHigh.
	 */
	public static short HKImagingLow = 0;


	//Marks an imaging-range update that is still in progress
	public static Map<String,String> imgingRangeFlgMap = new HashMap<>();


	/**
	 * Loads the image named by initImgParam and gathers everything the display needs in one
	 * InitImgResult. HKIR and GBIR images share the path after their branch: resolution,
	 * colour-bar range, extreme points, temperature parameters, palette and the rendered image.
	 * Any other standard returns early with only the raw bytes in Base64.
	 */
	public static JSONObject InitImg(InitImgParam initImgParam){

		Base64.Encoder encoder = Base64.getEncoder();

		InitImgResult initImgResult = new InitImgResult();

		Max max = new Max();

		Min min = new Min();

		ColorMark colorMark = new ColorMark();

		String imgFormat = initImgParam.getImgFormat();

		String imgUrlType = initImgParam.getImgUrlType();

		// The bytes are fetched according to the declared format and URL type; the standard is
		// then detected from the bytes themselves.
		byte[] imgBytes = FileUtil.getImgBytes(imgFormat, imgUrlType, initImgParam.getImgUrl());

		String imageStandard = ImageOperationUtils.getImageStandard(imgBytes);

		// Recorded before the branch, so after a non-IR image the later methods look up a standard
		// that has no handle in pointerMap.
		imgFormatMap.put("图片格式",imageStandard);

		PointerByReference pHandle = new PointerByReference();

		ByteByReference pPalette = new ByteByReference();

		FloatByReference pTopTemp = new FloatByReference();

		FloatByReference pBottomTemp = new FloatByReference();

		if (JnaImgEnum.IMG_HKIR.getValue().equals(imageStandard)){

			//Reuse the native image handle once it has been created
			if (MyObjectUtil.isEmpty(pointerMap.get(JnaImgEnum.IMG_HKIR.getValue()))){
				// The init call fills pHandle, and the same reference object is stored so that
				// later calls reuse the native pointer inside it.
				HKImage.INSTANCE.hk_image_init(pHandle);
				pointerMap.put(JnaImgEnum.IMG_HKIR.getValue(),pHandle);
			}else {
				pHandle = pointerMap.get(JnaImgEnum.IMG_HKIR.getValue());
			}

			// The two default-parameter calls reset imaging and temperature settings after each
			// load, so an HKIR image never inherits the previous image's manual range or
			// parameters.
			HKImage.INSTANCE.hk_image_load_from_buffer(pHandle.getValue(),imgBytes,imgBytes.length);

			HKImage.INSTANCE.hk_image_apply_default_imaging_para(pHandle.getValue(),true);

			HKImage.INSTANCE.hk_image_apply_default_temperature_para(pHandle.getValue(),true);

			// HKIR takes the palette from the native handle, while GBIR reads it from the image
			// label below.
			PIR.INSTANCE.hk_ir_get_palette(pHandle.getValue(),pPalette);


		}else if (JnaImgEnum.IMG_GBIR.getValue().equals(imageStandard)){

			if (MyObjectUtil.isEmpty(pointerMap.get(JnaImgEnum.IMG_GBIR.getValue()))){
				GBImage.INSTANCE.hk_ng_image_init(pHandle);
				pointerMap.put(JnaImgEnum.IMG_GBIR.getValue(),pHandle);
			}else {
				pHandle = pointerMap.get(JnaImgEnum.IMG_GBIR.getValue());
			}

			GBImage.INSTANCE.hk_ng_image_load_from_buffer(pHandle.getValue(),imgBytes,imgBytes.length);

			//First call reports the label length, second call reads the label
			byte[] labelBytes = new byte[2048];
			IntByReference labelLength = new IntByReference();

			GBImage.INSTANCE.hk_ng_image_get_label_data(pHandle.getValue(),labelBytes,labelLength);
			// The 2048-byte buffer only serves the first call; it is replaced by one of exactly
			// the reported length, so the string built next contains no padding bytes.
			labelBytes = new byte[labelLength.getValue()];
			GBImage.INSTANCE.hk_ng_image_get_label_data(pHandle.getValue(),labelBytes,labelLength);

			String label = new String(labelBytes);

			JSONObject jsonObject = JSON.parseObject(label);

			// The label must contain HKPalette: a missing key gives the string "null", and
			// Byte.valueOf then throws NumberFormatException.
			pPalette.setValue(Byte.valueOf(String.valueOf(jsonObject.get("HKPalette"))));
			// A missing HKAutoImaging key or a value equal to SystemEnum.ONE selects automatic
			// imaging; any other value reads a manual range from the label. For example,
			// HKAutoImaging 0 with HKImagingLow 1200 and HKImagingHigh 3400 applies the range 1200
			// to 3400 and sets HKAutoImaging to 0. Both bounds must then be present and fit in a
			// short.
			if (jsonObject.get("HKAutoImaging") == null){
				PIR.INSTANCE.hk_ir_auto_imaging(pHandle.getValue());
				HKAutoImaging = 1;
			}else {
				if (String.valueOf(jsonObject.get("HKAutoImaging")).equals(SystemEnum.ONE.getValue())){
					PIR.INSTANCE.hk_ir_auto_imaging(pHandle.getValue());
					HKAutoImaging = 1;
				}else {
					HKAutoImaging = 0;
					HKImagingLow = Short.valueOf(String.valueOf(jsonObject.get("HKImagingLow")));
					HKImagingHigh = Short.valueOf(String.valueOf(jsonObject.get("HKImagingHigh")));
					PIR.INSTANCE.hk_ir_set_imaging_range(pHandle.getValue(),HKImagingLow,HKImagingHigh);
				}
			}



		}else {
			// No native call is made for other standards: the response still carries flag "1", but
			// holds only the raw bytes and the standard, and imgSuffixMap is left unchanged.
			initImgResult.setBase64ImgUrl(encoder.encodeToString(imgBytes));
			initImgResult.setImageStandardFlg(imageStandard);
			JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(initImgResult));
			jsonObject.put("flag","1");
			return jsonObject;
		}



		ShortByReference pImgWidth = new ShortByReference();

		ShortByReference pImgHeight = new ShortByReference();

		PIR.INSTANCE.hk_ir_get_resolution(pHandle.getValue(),pImgWidth,pImgHeight);



		// Width and height are promoted to int before they are multiplied, so 640 by 480 gives
		// 307200 entries without short overflow.
		int[] pRgbBits = new int[pImgWidth.getValue() * pImgHeight.getValue()];

		PIR.INSTANCE.hk_ir_get_bits(pHandle.getValue(),pRgbBits);

		ShortByReference pBottomAd = new ShortByReference();

		ShortByReference pTopAd = new ShortByReference();

		// The colour bar is reported twice: as AD bounds, and as temperatures converted from one
		// AD value each (count 1).
		PIR.INSTANCE.hk_ir_get_imaging_range(pHandle.getValue(),pBottomAd,pTopAd);

		PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pBottomAd,1,pBottomTemp);

		PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pTopAd,1,pTopTemp);

		ShortByReference pMaxX = new ShortByReference();

		ShortByReference pMaxY = new ShortByReference();

		ShortByReference pMaxAd = new ShortByReference();

		FloatByReference pMaxTemp = new FloatByReference();

		PIR.INSTANCE.hk_ir_get_max_temperature_ex(pHandle.getValue(),pMaxX,pMaxY,pMaxAd,pMaxTemp);

		ShortByReference pMinX = new ShortByReference();
		ShortByReference pMinY = new ShortByReference();
		ShortByReference pMinAd = new ShortByReference();
		FloatByReference pMinTemp = new FloatByReference();

		PIR.INSTANCE.hk_ir_get_min_temperature_ex(pHandle.getValue(),pMinX,pMinY,pMinAd,pMinTemp);

		ByteByReference pTempCorrect= new ByteByReference();

		FloatByReference pEmiss= new FloatByReference();

		FloatByReference pDist= new FloatByReference();

		FloatByReference pEnvTemp= new FloatByReference();

		FloatByReference pRelHum= new FloatByReference();

		FloatByReference pAtmoTrans= new FloatByReference();

		FloatByReference pRefTemp= new FloatByReference();

		// All seven parameters are read, but only emissivity, distance, ambient temperature and
		// relative humidity go into the response.
		PIR.INSTANCE.hk_ir_get_temperature_para(pHandle.getValue(),pTempCorrect,pEmiss,pDist,pEnvTemp,pRelHum,pAtmoTrans,pRefTemp);

		max.setMaxX(String.valueOf(pMaxX.getValue()));

		max.setMaxY(String.valueOf(pMaxY.getValue()));

		max.setMaxAd(String.valueOf(pMaxAd.getValue()));

		max.setMaxTemp(String.valueOf(pMaxTemp.getValue()));

		min.setMinX(String.valueOf(pMinX.getValue()));

		min.setMinY(String.valueOf(pMinY.getValue()));

		min.setMinAd(String.valueOf(pMinAd.getValue()));

		min.setMinTemp(String.valueOf(pMinTemp.getValue()));

		colorMark.setColorMarkTopAd(String.valueOf(pTopAd.getValue()));

		colorMark.setColorMarkBottomAd(String.valueOf(pBottomAd.getValue()));

		colorMark.setColorMarkTop(String.valueOf(pTopTemp.getValue()));

		colorMark.setColorMarkBottom(String.valueOf(pBottomTemp.getValue()));


		Byte palette = pPalette.getValue();

		// The palette is applied to the handle again before rendering, and HKPALETTE records it
		// for saveIrImg.
		PIR.INSTANCE.hk_ir_set_palette(pHandle.getValue(), palette);


		HKPALETTE = palette;

		// Encoded as "width;height", for example "640;480".
		String resolution = pImgWidth.getValue() + ";" + pImgHeight.getValue();

		TemperatureParam temperatureParam = new TemperatureParam();

		// The float is converted exactly, rounded half up to two decimals, and its trailing zeros
		// are stripped. Emissivity 0.95f is stored as 0.94999998… and becomes "0.95"; 1.0 becomes
		// "1"; 2.5 becomes "2.5".
		temperatureParam.setEmiss(new BigDecimal(pEmiss.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
		temperatureParam.setDist(new BigDecimal(pDist.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
		temperatureParam.setEnvTemp(new BigDecimal(pEnvTemp.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
		temperatureParam.setRelHum(new BigDecimal(pRelHum.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());

		String imgSuffixType = ImageOperationUtils.getImageSuffixType(initImgParam.getImgUrl());

		imgSuffixMap.put("图片后缀",imgSuffixType);

		// The handle is rendered in the format given by the URL suffix, and that rendering, not
		// the source file, is returned in Base64.
		initImgResult.setBase64ImgUrl(encoder.encodeToString(ImageOperationUtils.getImageBits(pHandle,imgSuffixType)));
		initImgResult.setPalette(String.valueOf(palette));
		initImgResult.setColorMark(colorMark);
		initImgResult.setMax(max);
		initImgResult.setMin(min);
		initImgResult.setImageStandardFlg(imageStandard);
		initImgResult.setResolution(resolution);
		initImgResult.setTemperatureParam(temperatureParam);
		initImgResult.setImgSuffixType(imgSuffixType);
		JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(initImgResult));
		jsonObject.put("flag","1");
		return jsonObject;

	}

	/**
	 * Applies a palette to the current handle and returns the re-rendered image with flag "2". The
	 * value must parse as a byte (-128 to 127), or NumberFormatException is thrown before the
	 * native call.
	 */
	public static JSONObject setPalette(PaletteParam paletteParam){

		Base64.Encoder encoder = Base64.getEncoder();

		ImgResult imgResult = new ImgResult();

		String imgSuffixType = imgSuffixMap.get("图片后缀");

		String imageStandard = imgFormatMap.get("图片格式");

		PointerByReference pHandle = pointerMap.get(imageStandard);

		String palette = String.valueOf(paletteParam.getPalette());

		// Updated before the native call, so saveIrImg persists the palette the user chose.
		HKPALETTE = Byte.valueOf(palette);
		
		PIR.INSTANCE.hk_ir_set_palette(pHandle.getValue(), Byte.valueOf(palette));

		imgResult.setBase64ImgUrl(encoder.encodeToString(ImageOperationUtils.getImageBits(pHandle,imgSuffixType)));

		JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(imgResult));
		jsonObject.put("flag","2");
		return jsonObject;
	}

	/**
	 * Applies a manual colour-bar range given in AD units and returns both ends as temperatures,
	 * plus the re-rendered image, with flag "3". While the marker entry exists the method returns
	 * null instead of a JSONObject. The finally block removes the marker even when parsing or a
	 * native call throws, so later calls are not blocked.
	 */
	public static JSONObject setImagingRange(ColorMark colorMark){

		Base64.Encoder encoder = Base64.getEncoder();

		String imgingRange = imgingRangeFlgMap.get("色标移动标记");

		if (MyObjectUtil.isNotEmpty(imgingRange)){
			return null;
		}

		imgingRangeFlgMap.put("色标移动标记","1");
		try {


			ImagingRangeResult imagingRangeResult = new ImagingRangeResult();

			String imgSuffixType = imgSuffixMap.get("图片后缀");

			String imageStandard = imgFormatMap.get("图片格式");

			PointerByReference pHandle = pointerMap.get(imageStandard);

			// The bottom AD value comes first, then the top AD value; both strings must parse as
			// shorts.
			PIR.INSTANCE.hk_ir_set_imaging_range(pHandle.getValue(),Short.valueOf(colorMark.getColorMarkBottomAd()),Short.valueOf(colorMark.getColorMarkTopAd()));


			// Recorded as manual state so that saveIrImg writes these bounds into a GBIR label.
			HKAutoImaging = 0;

			HKImagingLow = Short.valueOf(colorMark.getColorMarkBottomAd());

			HKImagingHigh = Short.valueOf(colorMark.getColorMarkTopAd());

			FloatByReference pTopTemp = new FloatByReference();

			FloatByReference pBottomTemp = new FloatByReference();

			// The requested AD values are converted back into temperatures; unlike
			// setAutoImagingRange, the AD values are not echoed in the result.
			ShortByReference pTopAd = new ShortByReference(Short.parseShort(colorMark.getColorMarkTopAd()));

			ShortByReference pBottomAd = new ShortByReference(Short.parseShort(colorMark.getColorMarkBottomAd()));

			PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pTopAd,1,pTopTemp);

			PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pBottomAd,1,pBottomTemp);

			imagingRangeResult.setColorMarkBottom(String.valueOf(pBottomTemp.getValue()));

			imagingRangeResult.setColorMarkTop(String.valueOf(pTopTemp.getValue()));

			imagingRangeResult.setBase64ImgUrl(encoder.encodeToString(ImageOperationUtils.getImageBits(pHandle,imgSuffixType)));
			JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(imagingRangeResult));
			jsonObject.put("flag","3");
			return jsonObject;
		} finally {
			imgingRangeFlgMap.remove("色标移动标记");
		}
	}

	/**
	 * Switches the handle to automatic imaging and reads back the range it then reports, returning
	 * both AD bounds, their temperatures and the re-rendered image with flag "4".
	 */
	public static JSONObject setAutoImagingRange(){

		Base64.Encoder encoder = Base64.getEncoder();

		ImagingRangeResult imagingRangeResult = new ImagingRangeResult();

		String imgSuffixType = imgSuffixMap.get("图片后缀");

		String imageStandard = imgFormatMap.get("图片格式");

		PointerByReference pHandle = pointerMap.get(imageStandard);

		 PIR.INSTANCE.hk_ir_auto_imaging(pHandle.getValue());

		// HKImagingLow and HKImagingHigh are left unchanged, because saveIrImg ignores them while
		// this is 1.
		HKAutoImaging = 1;

		ShortByReference pBottomAd = new ShortByReference();

		ShortByReference pTopAd = new ShortByReference();

		PIR.INSTANCE.hk_ir_get_imaging_range(pHandle.getValue(),pBottomAd,pTopAd);

		FloatByReference pTopTemp = new FloatByReference();

		FloatByReference pBottomTemp = new FloatByReference();

		PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pBottomAd,1,pBottomTemp);

		PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pTopAd,1,pTopTemp);

		imagingRangeResult.setColorMarkBottomAd(String.valueOf(pBottomAd.getValue()));
		imagingRangeResult.setColorMarkTopAd(String.valueOf(pTopAd.getValue()));
		imagingRangeResult.setColorMarkBottom(String.valueOf(pBottomTemp.getValue()));
		imagingRangeResult.setColorMarkTop(String.valueOf(pTopTemp.getValue()));
		imagingRangeResult.setBase64ImgUrl(encoder.encodeToString(ImageOperationUtils.getImageBits(pHandle,imgSuffixType)));
		JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(imagingRangeResult));
		jsonObject.put("flag","4");
		return jsonObject;
	}

	/**
	 * Measures one analysis shape from analysisStr and echoes the caller's alias fields with flag
	 * "5". The branch is chosen by contains in the order P, L, R anywhere in the string, so a
	 * string holding both P and R is handled as a point. If none of the three letters matches,
	 * only the echoed fields are set.
	 */
	public static JSONObject getAnalysisTemp(AnalysisParam analysisParam){

		AnalysisTempResult analysisTempResult = new AnalysisTempResult();

		String imageStandard = imgFormatMap.get("图片格式");

		PointerByReference pHandle = pointerMap.get(imageStandard);

		FloatByReference pMaxTemp = new FloatByReference();

		//Point
		if (analysisParam.getAnalysisStr().contains("P")){
			// Two characters are dropped at each end and the rest is split on commas; the first
			// two fields are parsed as x and y, and any non-numeric field throws
			// NumberFormatException. A point yields only MaxTemp.
			String substring = analysisParam.getAnalysisStr().substring(2, analysisParam.getAnalysisStr().length() - 2);
			String[] split = substring.split(",");
			short x =Short.parseShort(split[0]);
			short y =Short.parseShort(split[1]);

			PIR.INSTANCE.hk_ir_get_temperature_from_position(pHandle.getValue(),x,y,pMaxTemp);

			analysisTempResult.setMaxTemp(String.valueOf(pMaxTemp.getValue()));

		//Line
		}else if (analysisParam.getAnalysisStr().contains("L")){
			ShortByReference pMaxX = new ShortByReference();

			ShortByReference pMaxY = new ShortByReference();

			ShortByReference pMaxAd = new ShortByReference();

			ShortByReference pMinX = new ShortByReference();
			ShortByReference pMinY = new ShortByReference();
			ShortByReference pMinAd = new ShortByReference();
			FloatByReference pMinTemp = new FloatByReference();

			ShortByReference pAvgAd = new ShortByReference();

			FloatByReference pAvgTemp = new FloatByReference();

			//The line is added temporarily to measure it, then removed again
			PIR.INSTANCE.hk_ir_add_anas(pHandle.getValue(),analysisParam.getAnalysisStr().trim());

			// The max, min and average queries, as well as the add and delete calls around them,
			// all use the same trimmed string, so the shape is found and then removed by that
			// exact text.
			PIR.INSTANCE.hk_ir_ana_get_max_temperature_ex(pHandle.getValue(),analysisParam.getAnalysisStr().trim(),pMaxX,pMaxY,pMaxAd,pMaxTemp);

			PIR.INSTANCE.hk_ir_ana_get_min_temperature_ex(pHandle.getValue(),analysisParam.getAnalysisStr().trim(),pMinX,pMinY,pMinAd,pMinTemp);

			PIR.INSTANCE.hk_ir_ana_get_avg_temperature(pHandle.getValue(),analysisParam.getAnalysisStr().trim(),pAvgAd,pAvgTemp);

			PIR.INSTANCE.hk_ir_delete_anas(pHandle.getValue(),analysisParam.getAnalysisStr().trim());

			analysisTempResult.setMaxX(String.valueOf(pMaxX.getValue()));

			analysisTempResult.setMaxY(String.valueOf(pMaxY.getValue()));

			analysisTempResult.setMaxTemp(String.valueOf(pMaxTemp.getValue()));

			analysisTempResult.setMinX(String.valueOf(pMinX.getValue()));

			analysisTempResult.setMinY(String.valueOf(pMinY.getValue()));

			analysisTempResult.setMinTemp(String.valueOf(pMinTemp.getValue()));

			analysisTempResult.setAvgTemp(String.valueOf(pAvgTemp.getValue()));

		//Rectangle
		}else if (analysisParam.getAnalysisStr().contains("R")){
			// Semicolons become commas, so inner text "5,6;100,80" becomes "5,6,100,80" and gives
			// left 5, top 6, right 100 and bottom 80.
			String substring = analysisParam.getAnalysisStr().substring(2, analysisParam.getAnalysisStr().length() - 2).replace(";",",");
			String[] split = substring.split(",");

			short l = Short.parseShort(split[0]);
			short t =Short.parseShort(split[1]);
			short r =Short.parseShort(split[2]);
			short b =Short.parseShort(split[3]);
			ShortByReference pMaxX = new ShortByReference();

			ShortByReference pMaxY = new ShortByReference();

			ShortByReference pMaxAd = new ShortByReference();

			ShortByReference pMinX = new ShortByReference();
			ShortByReference pMinY = new ShortByReference();
			ShortByReference pMinAd = new ShortByReference();
			FloatByReference pMinTemp = new FloatByReference();

			ShortByReference pAvgAd = new ShortByReference();

			FloatByReference pAvgTemp = new FloatByReference();

			// One native call fills the maximum, minimum and average together for the rectangle,
			// with no add or delete step.
			PIR.INSTANCE.hk_ir_get_rect_temperature_ex(pHandle.getValue(),l,t,r,b,pMaxX,pMaxY,pMaxAd,pMaxTemp,pMinX,pMinY,pMinAd,pMinTemp,pAvgAd,pAvgTemp);

			analysisTempResult.setMaxX(String.valueOf(pMaxX.getValue()));

			analysisTempResult.setMaxY(String.valueOf(pMaxY.getValue()));

			analysisTempResult.setMaxTemp(String.valueOf(pMaxTemp.getValue()));

			analysisTempResult.setMinX(String.valueOf(pMinX.getValue()));

			analysisTempResult.setMinY(String.valueOf(pMinY.getValue()));

			analysisTempResult.setMinTemp(String.valueOf(pMinTemp.getValue()));

			analysisTempResult.setAvgTemp(String.valueOf(pAvgTemp.getValue()));

		}

		// These fields are copied back unchanged whichever branch ran, so the caller can match the
		// result to its request.
		analysisTempResult.setAlias(analysisParam.getAlias());

		analysisTempResult.setDrawAnaAlias(analysisParam.getDrawAnaAlias());

		analysisTempResult.setAnalysisStr(analysisParam.getAnalysisStr());

		JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(analysisTempResult));
		jsonObject.put("flag","5");
		return jsonObject;
	}

	/**
	 * Applies each non-empty temperature parameter, parsed with Float.valueOf, and skips empty
	 * ones. It then re-reads the colour bar and the extreme points so the response reflects the
	 * new parameters. No image is rendered, and the result carries flag "6".
	 */
	public static JSONObject setTemperaturePara(TemperatureParam temperatureParam){

		String imageStandard = imgFormatMap.get("图片格式");

		PointerByReference pHandle = pointerMap.get(imageStandard);

		if (MyObjectUtil.isNotEmpty(temperatureParam.getEmiss())){
			PIR.INSTANCE.hk_ir_set_emiss(pHandle.getValue(),Float.valueOf(temperatureParam.getEmiss()));
		}
		if (MyObjectUtil.isNotEmpty(temperatureParam.getDist())){
			PIR.INSTANCE.hk_ir_set_dist(pHandle.getValue(),Float.valueOf(temperatureParam.getDist()));
		}

		if (MyObjectUtil.isNotEmpty(temperatureParam.getEnvTemp())){
			PIR.INSTANCE.hk_ir_set_env_temp(pHandle.getValue(),Float.valueOf(temperatureParam.getEnvTemp()));
		}

		if (MyObjectUtil.isNotEmpty(temperatureParam.getRelHum())){
			PIR.INSTANCE.hk_ir_set_rel_hum(pHandle.getValue(),Float.valueOf(temperatureParam.getRelHum()));
		}

		ShortByReference pBottomAd = new ShortByReference();

		ShortByReference pTopAd = new ShortByReference();

		PIR.INSTANCE.hk_ir_get_imaging_range(pHandle.getValue(),pBottomAd,pTopAd);

		FloatByReference pTopTemp = new FloatByReference();

		FloatByReference pBottomTemp = new FloatByReference();

		PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pBottomAd,1,pBottomTemp);

		PIR.INSTANCE.hk_ir_get_temperature_from_ad(pHandle.getValue(),pTopAd,1,pTopTemp);

		ShortByReference pMaxX = new ShortByReference();

		ShortByReference pMaxY = new ShortByReference();

		ShortByReference pMaxAd = new ShortByReference();

		FloatByReference pMaxTemp = new FloatByReference();

		PIR.INSTANCE.hk_ir_get_max_temperature_ex(pHandle.getValue(),pMaxX,pMaxY,pMaxAd,pMaxTemp);

		ShortByReference pMinX = new ShortByReference();
		ShortByReference pMinY = new ShortByReference();
		ShortByReference pMinAd = new ShortByReference();
		FloatByReference pMinTemp = new FloatByReference();

		PIR.INSTANCE.hk_ir_get_min_temperature_ex(pHandle.getValue(),pMinX,pMinY,pMinAd,pMinTemp);

		ColorMark colorMark = new ColorMark();

		colorMark.setColorMarkTopAd(String.valueOf(pTopAd.getValue()));

		colorMark.setColorMarkBottomAd(String.valueOf(pBottomAd.getValue()));

		colorMark.setColorMarkTop(String.valueOf(pTopTemp.getValue()));

		colorMark.setColorMarkBottom(String.valueOf(pBottomTemp.getValue()));

		Max max = new Max();

		max.setMaxX(String.valueOf(pMaxX.getValue()));
		max.setMaxY(String.valueOf(pMaxY.getValue()));
		max.setMaxAd(String.valueOf(pMaxAd.getValue()));
		max.setMaxTemp(String.valueOf(pMaxTemp.getValue()));

		Min min = new Min();

		min.setMinX(String.valueOf(pMinX.getValue()));
		min.setMinY(String.valueOf(pMinY.getValue()));
		min.setMinAd(String.valueOf(pMinAd.getValue()));
		min.setMinTemp(String.valueOf(pMinTemp.getValue()));

		TemperatureParaResult temperatureParaResult = new TemperatureParaResult();

		temperatureParaResult.setColorMark(colorMark);
		temperatureParaResult.setMax(max);
		temperatureParaResult.setMin(min);

		JSONObject jsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(temperatureParaResult));
		jsonObject.put("flag","6");
		return jsonObject;
	}

	/**
	 * Returns the stored analyses of the current image with flag "7". HKIR keeps them in user data
	 * and GBIR in label data; both are read with the same two-call pattern, first for the length
	 * and then for the bytes.
	 */
	public static JSONObject getAna(){

		String imageStandard = imgFormatMap.get("图片格式");

		PointerByReference pHandle = pointerMap.get(imageStandard);

		byte[] bytes = new byte[2048];

		IntByReference iLen = new IntByReference();

		if (JnaImgEnum.IMG_HKIR.getValue().equals(imageStandard)){

			//First call reports the length, second call reads the data
			HKImage.INSTANCE.hk_image_get_user_data(pHandle.getValue(),bytes,iLen);
			bytes = new byte[iLen.getValue()];
			HKImage.INSTANCE.hk_image_get_user_data(pHandle.getValue(),bytes,iLen);

		}else if (JnaImgEnum.IMG_GBIR.getValue().equals(imageStandard)){

			GBImage.INSTANCE.hk_ng_image_get_label_data(pHandle.getValue(),bytes,iLen);
			bytes = new byte[iLen.getValue()];
			GBImage.INSTANCE.hk_ng_image_get_label_data(pHandle.getValue(),bytes,iLen);
		}

		JSONObject jsonObject = JSON.parseObject(new String(bytes));

		List<HKAnas> hkAnasList = new ArrayList<>();

		// A null parse result or a missing HKAnas key leaves the list empty rather than failing.
		if (jsonObject != null && jsonObject.get("HKAnas") != null) {
			hkAnasList = JSONArray.parseArray(String.valueOf(jsonObject.get("HKAnas")),HKAnas.class);
		}

		//Drop analyses without an alias and strip spaces from the rest
		for (int x =hkAnasList.size() -1;x >=0;x--){
			HKAnas hkAnas = hkAnasList.get(x);
			if (MyObjectUtil.isEmpty(hkAnas.getAna_alias())) {
				hkAnasList.remove(x);
			}else {
				hkAnas.setAna_alias(hkAnas.getAna_alias().replaceAll(" ",""));
				hkAnasList.set(x,hkAnas);
			}
		}

		JSONObject resultJsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.success(hkAnasList));
		resultJsonObject.put("flag","7");
		return resultJsonObject;
	}

	/**
	 * Renders the current handle with the analyses from analysisList drawn on it, saves the
	 * picture under fileHomeUrl/dirName/name and appends the temperature data and metadata to that
	 * file. The result carries flag "8", and is a fail result when the path leaves the storage
	 * folder or the append call returns false.
	 */
	public static JSONObject saveIrImg(String analysisList){

		JSONObject jsonObject = JSON.parseObject(analysisList);

		JSONArray analysisArray = JSONArray.parseArray(String.valueOf(jsonObject.get("HKAnas")));

		String picPath = StorageData.fileHomeUrl+ "/" + jsonObject.get("dirName") +"/"+ jsonObject.get("name");

		// A dirName or name containing ".." that resolves outside fileHomeUrl is rejected before
		// anything is drawn or written.
		if (!isInsideFolder(StorageData.fileHomeUrl + "/", picPath)){
			JSONObject failJsonObject = (JSONObject) JSONObject.toJSON(ResultUtil.fail());
			failJsonObject.put("flag","8");
			return failJsonObject;
		}

		Boolean flag = false;


		// flag is still false here, so every analysis is saved with show_max true, show_avg and
		// show_min false, and ana_zoom_str copied from ana_str.
		for (int i =0;i< analysisArray.size();i++){
			JSONObject analysisJsonObject = analysisArray.getJSONObject(i);
			analysisJsonObject.put("ana_zoom_str",analysisJsonObject.get("ana_str"));
			analysisJsonObject.put("show_avg",flag);
			analysisJsonObject.put("show_max",true);
			analysisJsonObject.put("show_min",flag);
			analysisArray.set(i,analysisJsonObject);
		}

		String imageStandard = imgFormatMap.get("图片格式");

		PointerByReference pHandle = pointerMap.get(imageStandard);

		ShortByReference pImgWidth = new ShortByReference();

		ShortByReference pImgHeight = new ShortByReference();

		PIR.INSTANCE.hk_ir_get_resolution(pHandle.getValue(),pImgWidth,pImgHeight);

		int[] pRgbBits = new int[pImgWidth.getValue() * pImgHeight.getValue()];

		PIR.INSTANCE.hk_ir_get_bits(pHandle.getValue(),pRgbBits);

		// The pixel array from the handle becomes an ARGB_8888 bitmap of the image's own width and
		// height, which drawAnas then draws on and writes to picPath.
		Bitmap bitmap = Bitmap.createBitmap(pRgbBits, pImgWidth.getValue(), pImgHeight.getValue(), Bitmap.Config.ARGB_8888);


		Map<String,String> anasMap = new HashMap<>();

		for (int i =0;i< analysisArray.size();i++){
			JSONObject analysisJsonObject = analysisArray.getJSONObject(i);
			analysisJsonObject.put("ana_zoom_str",analysisJsonObject.get("ana_str"));
			analysisJsonObject.put("show_avg",flag);
			analysisJsonObject.put("show_max",true);
			analysisJsonObject.put("show_min",flag);
			analysisArray.set(i,analysisJsonObject);
			// The caption is keyed by ana_str, so two analyses with the same ana_str keep only the
			// later caption; an alias "Sp1" with max "36.5" gives "Sp1 Max:36.5" followed by the
			// Celsius sign.
			anasMap.put(analysisJsonObject.getString("ana_str"),analysisJsonObject.getString("ana_alias") +" Max:"+analysisJsonObject.getString("max")+"\u2103");
		}

		GraphicsUtils.drawAnas(bitmap,anasMap,picPath);

		// Set to true before the branch, so a standard other than HKIR or GBIR reports success
		// after the drawing step alone.
		flag = true;
		if (JnaImgEnum.IMG_HKIR.getValue().equals(imageStandard)){


			byte[] userBytes = new byte[2048];

			IntByReference userLen = new IntByReference();

			HKImage.INSTANCE.hk_image_get_user_data(pHandle.getValue(),userBytes,userLen);

			userBytes = new byte[userLen.getValue()];

			HKImage.INSTANCE.hk_image_get_user_data(pHandle.getValue(),userBytes,userLen);

			JSONObject user = JSON.parseObject(new String(userBytes));

			// Only the HKAnas entry of the user data is replaced; the label and sound blocks read
			// below are passed back unchanged.
			user.put("HKAnas",analysisArray);

			// getBytes uses the platform default charset, as does the new String that read the
			// user data.
			byte[] userByte = JSONObject.toJSONString(user).getBytes();

			byte[] labelBytes = new byte[2048];

			IntByReference labelLen = new IntByReference();

			HKImage.INSTANCE.hk_image_get_label_data(pHandle.getValue(),labelBytes,labelLen);


			labelBytes = new byte[labelLen.getValue()];

			HKImage.INSTANCE.hk_image_get_label_data(pHandle.getValue(),labelBytes,labelLen);

			byte[] soundBytes = new byte[2048];

			IntByReference soundLen = new IntByReference();

			HKImage.INSTANCE.hk_image_get_sound_data(pHandle.getValue(),soundBytes,soundLen);

			soundBytes = new byte[soundLen.getValue()];

			HKImage.INSTANCE.hk_image_get_sound_data(pHandle.getValue(),soundBytes,soundLen);


			flag = PIR.INSTANCE.hk_ir_append_temperature_to_file(pHandle.getValue(),picPath,userByte,userByte.length,labelBytes,labelBytes.length,soundBytes,soundBytes.length);
		}else if (JnaImgEnum.IMG_GBIR.getValue().equals(imageStandard)){

			byte[] labelBytes = new byte[2048];

			IntByReference labelLen = new IntByReference();

			GBImage.INSTANCE.hk_ng_image_get_label_data(pHandle.getValue(),labelBytes,labelLen);

			labelBytes = new byte[labelLen.getValue()];

			GBImage.INSTANCE.hk_ng_image_get_label_data(pHandle.getValue(),labelBytes,labelLen);

			JSONObject labelJsonObject = JSON.parseObject(new String(labelBytes));

			//Persist the current palette and imaging state into the label
			labelJsonObject.put("HKPalette",HKPALETTE);
			labelJsonObject.put("HKAutoImaging",HKAutoImaging);
			if (HKAutoImaging == 0){
				labelJsonObject.put("HKImagingHigh",HKImagingHigh);
				labelJsonObject.put("HKImagingLow",HKImagingLow);
			}

			labelJsonObject.put("HKAnas",analysisArray);



			byte[] labelByte = labelJsonObject.toString().getBytes();

			// The success of the whole save is decided by the boolean returned from this append
			// call.
			flag = PIR.INSTANCE.hk_ir_append_temperature_to_national_grid_file(pHandle.getValue(),picPath,labelByte,labelByte.length);

		}

		JSONObject resultJsonObject = (JSONObject) JSONObject.toJSON(flag ? ResultUtil.success() : ResultUtil.fail());
		resultJsonObject.put("flag","8");
		return resultJsonObject;
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
	 * the prefix test. The trailing separator stops a base of "/data/a" from accepting
	 * "/data/ab/x". A path equal to the base itself fails the test, and an IOException is treated
	 * as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String path){
		try {
			String basePath = new File(baseDir).getCanonicalFile().getPath();
			if (!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return new File(path).getCanonicalFile().getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
