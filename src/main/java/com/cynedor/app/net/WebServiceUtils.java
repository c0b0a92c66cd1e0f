/*
 * Builds and sends the app's web-service requests. Each public method takes plain values from a
 * caller and either packs them into a RequestParams or appends an id to a URLTools base URL. It
 * then hands the request, with the caller's JsonHttpResponseHandler, to the shared HttpUtils
 * client, so results reach callers only through that handler. Every method except advertisement
 * and discoverList first calls initHeader, which swaps in a fresh params object and syncs the
 * Authorization header with App's login state, and only then adds values. The params field and the
 * client's headers are the state shared between calls, so a request's values live only until the
 * next initHeader call replaces them. Optional filters are left out of the request when they hold
 * a sentinel such as 0, -1 or an empty string.
 */
package com.cynedor.app.net;

import com.cynedor.app.App;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Used as one process-wide instance obtained from getInstance. The class keeps no data beyond the
 * request being built, so every caller shares the same params slot.
 */
public class WebServiceUtils {

	/**
	 * Created on the first getInstance call and kept after that; nothing in the class resets it.
	 */
	private static WebServiceUtils instance;

	/**
	 * The request currently being assembled. initHeader assigns a new RequestParams, the calling
	 * method fills it, and HttpUtils receives it. Methods that call an HttpUtils overload without
	 * params still get a fresh, empty one that is simply not passed on.
	 */
	private RequestParams params;

	/**
	 * Creates the instance on first use, so later calls return the same object.
	 */
	public static WebServiceUtils getInstance() {
		if (instance == null) {
			instance = new WebServiceUtils();
		}
		return instance;
	}

	/**
	 * 跟新用户昵称
	 * 
	 * @param uid
	 * @param nick_name
	 * @param handler
	 */
	public void updateNickName(int uid, String nick_name,
			JsonHttpResponseHandler handler) {
		// The user id is sent as a form value alongside the new nickname, not as part of the URL.
		initHeader();
		params.put("uid", uid);
		params.put("nick_name", nick_name);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_UPDATE_NICKNAME, params, handler);
	}

	public void myRole(int role_type, JsonHttpResponseHandler handler) {
		// role_type is always sent, 0 included.
		initHeader();
		params.put("role_type", role_type);
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_MY_ROLE,
				params, handler);
	}

	public void insuresList(int flag, int page, JsonHttpResponseHandler handler) {
		initHeader();
		// flag acts as a switch: only flag == 1 adds the constant vin=1. For example, flag 1 and
		// page 2 send vin=1&page=2, while flag 0 and page 2 send page=2 alone. page is sent even
		// when it is 0.
		if (flag == 1) {
			params.put("vin", 1);
		}
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_INSURES_LIST, params, handler);
	}

	/**
	 * Shares URL_PAY_INSURES with payInsuranceFromVin; the two differ only in whether the lookup
	 * key is named plate or vin.
	 */
	public void payInsuranceFromPlate(String plate,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("plate", plate);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_PAY_INSURES, params, handler);
	}

	public void payInsuranceFromVin(String vin, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("vin", vin);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_PAY_INSURES, params, handler);
	}

	/**
	 * The insurance id becomes a path segment appended directly to the base URL, so insure_id 42
	 * gives URL_INSURE_DELATILS + "42". No params are passed.
	 */
	public void insuranceDetails(int insure_id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_INSURE_DELATILS + String.valueOf(insure_id),
				handler);
	}

	/**
	 * Plate and VIN lookups use separate endpoints here (URL_PLATE_INSURANCE_NUM and
	 * URL_VIN_INSURANCE_NUM), unlike the payInsurance pair, which share one.
	 */
	public void insuranceNumfromPlate(String plate,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("plate", plate);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_PLATE_INSURANCE_NUM, params, handler);
	}

	public void insuranceNumfromVin(String VIN, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("vin", VIN);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_VIN_INSURANCE_NUM, params, handler);
	}

	/**
	 * id is appended to URL_FIRST_DETAILS as the last path segment, with no query values.
	 */
	public void firstReportDetails(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_FIRST_DETAILS + String.valueOf(id), handler);
	}

	public void myCommunity(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_COMMUNITY,
				handler);
	}

	public void activityData(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_ACTIVITY_DATA, handler);
	}

	/**
	 * Updates the seek entry whose seek_id ends the URL, through httpPutWebServiceJson. brand_id,
	 * cate_id and areas are always sent. price_start and price_end are dropped when -1, year and
	 * mark when 0, and extra when StringUtils.isEmpty reports it empty. For example, price_start
	 * -1, price_end 20 and year 0 send price_end=20 but neither price_start nor year.
	 */
	public void updataMySeekInfo(int seek_id, int brand_id, int cate_id,
			int price_start, int price_end, int year, String areas, int mark,
			String extra, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("brand_id", brand_id);
		params.put("cate_id", cate_id);
		if (price_start != -1)
			params.put("price_start", price_start);
		if (price_end != -1)
			params.put("price_end", price_end);
		if (year != 0)
			params.put("year", year);
		params.put("areas", areas);
		if (mark != 0)
			params.put("mark", mark);
		if (!StringUtils.isEmpty(extra))
			params.put("extra", extra);
		HttpUtils.getInstance().httpPutWebServiceJson(
				URLTools.URL_UPDATA_MYSEEK + String.valueOf(seek_id), params,
				handler);
	}

	/**
	 * Sends all thirteen sale fields unconditionally to URL_UPDATA_MYSELL plus sale_id through the
	 * put helper; price, date and miles go as strings. The field set matches dealSales, which
	 * posts to the collection URL instead of an id URL.
	 */
	public void updataMySales(int sale_id, int apply_id, int open, String price,
			int match, int city_id, String date, String miles, int body_color,
			int inner_color, int insurance, int index, String description,
			String tips, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("apply_id", apply_id);
		params.put("open", open);
		params.put("price", price);
		params.put("match", match);
		params.put("city_id", city_id);
		params.put("date", date);
		params.put("miles", miles);
		params.put("body_color", body_color);
		params.put("inner_color", inner_color);
		params.put("insurance", insurance);
		params.put("index", index);
		params.put("description", description);
		params.put("tips", tips);
		HttpUtils.getInstance().httpPutWebServiceJson(
				URLTools.URL_UPDATA_MYSELL + String.valueOf(sale_id), params,
				handler);
	}

	/**
	 * Hits the same id URL as dealsSales but adds edit=1 as a query value, so the edit flag is the
	 * only difference between the two requests.
	 */
	public void editSaleDetails(int id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("edit", 1);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_DEALES_SALES + String.valueOf(id), params, handler);
	}

	/**
	 * seek_id is a String appended verbatim, so it is sent exactly as the caller formatted it.
	 * deleteMysale follows the same pattern with URL_DELETE_SALE.
	 */
	public void deleteMySeeks(String seek_id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_DELETE_SEEK + seek_id, handler);
	}

	public void deleteMysale(String sale_id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_DELETE_SALE + sale_id, handler);
	}

	public void setPartners(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_PARTNERS,
				handler);
	}

	/**
	 * Queries the same URL_DEALS_SEEKS list as seekList but with the fixed value partner=1. It
	 * sends page even when it is 0, whereas seekList omits a zero page.
	 */
	public void seekCarAokangdaList(int page, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("partner", 1);
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_DEALS_SEEKS, params, handler);
	}

	/**
	 * 获取用户发布的所有求车信息
	 * 
	 * @param handler
	 */
	public void myPublishSeeks(int page, JsonHttpResponseHandler handler) {
		// page is always sent here; myPublishSales uses the same shape for the sales list.
		initHeader();
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_MY_SEEKS_MYPUBLISH, params, handler);
	}

	public void myPublishSales(int page, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_MY_SALES_MYPUBLISH, params, handler);
	}

	/**
	 * Removes a collected seek, with the id in the path. cancelMyCollectSell does the same against
	 * the on-sale collection URL.
	 */
	public void cancelMyCollectSeek(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_DELETE_MYCOLLECT_SEEK + String.valueOf(id),
				handler);
	}

	public void cancelMyCollectSell(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_DELTE_MYCOLLECT_ONSELL + String.valueOf(id),
				handler);
	}

	public void myCollectSeek(int page, JsonHttpResponseHandler handler) {
		// page is sent unconditionally, 0 included, as in myCollectOnsell.
		initHeader();
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_COLLECT_SEEK,
				params, handler);
	}

	public void myCollectOnsell(int page, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_COLLECT_ONSELL, params, handler);
	}

	public void userInfo(String phone, JsonHttpResponseHandler handler) {
		// phone is the only lookup key and goes as a request value, not in the path.
		initHeader();
		params.put("phone", phone);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_USER_INFO,
				params, handler);
	}

	public void updateWechat(String wechat, JsonHttpResponseHandler handler) {
		// A put request carrying just the wechat value. getWechat reads the value back by
		// appending a uid string to URL_GET_WECHAT.
		initHeader();
		params.put("wechat", wechat);
		HttpUtils.getInstance().httpPutWebServiceJson(
				URLTools.URL_UPDATA_WECHAT, params, handler);
	}

	public void getWechat(String uid, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_GET_WECHAT + uid, handler);
	}

	/**
	 * Same URL as addCollectSeekInfo, with the id as the last path segment: the delete helper
	 * removes the favourite and the put helper adds it.
	 */
	public void deleteCollectSeekInfo(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_FAVOR_SEEK + String.valueOf(id), handler);
	}

	public void addCollectSeekInfo(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpPutWebServiceJson(
				URLTools.URL_FAVOR_SEEK + String.valueOf(id), handler);
	}

	/**
	 * Each filter is sent only when set: area when not empty, and brand, price, year, mark and
	 * page when not 0. For example, an empty area with brand 5, price 0 and page 2 sends
	 * brand=5&page=2. publishSeekInfo posts to the same collection URL.
	 */
	public void seekList(String area, int brand, int price, int year, int mark,
			int page, JsonHttpResponseHandler handler) {
		initHeader();
		if (!StringUtils.isEmpty(area)) {
			params.put("area", area);
		}
		if (brand != 0) {
			params.put("brand", brand);
		}
		if (price != 0) {
			params.put("price", price);
		}
		if (year != 0) {
			params.put("year", year);
		}
		if (mark != 0) {
			params.put("mark", mark);
		}
		if (page != 0) {
			params.put("page", page);
		}
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_DEALS_SEEKS, params, handler);
	}

	/**
	 * Creates a seek entry with the same filtering as updataMySeekInfo (-1 prices, 0 year and
	 * mark, and an empty extra are omitted). It posts to the collection URL rather than putting to
	 * an id URL.
	 */
	public void publishSeekInfo(int brand_id, int cate_id, int price_start,
			int price_end, int year, String areas, int mark, String extra,
			JsonHttpResponseHandler handler) {
		initHeader();

		params.put("brand_id", brand_id);
		params.put("cate_id", cate_id);
		if (price_start != -1)
			params.put("price_start", price_start);
		if (price_end != -1)
			params.put("price_end", price_end);
		if (year != 0)
			params.put("year", year);
		params.put("areas", areas);
		if (mark != 0)
			params.put("mark", mark);
		if (!StringUtils.isEmpty(extra))
			params.put("extra", extra);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_DEALS_SEEKS, params, handler);
	}

	public void carBrands(int cate, JsonHttpResponseHandler handler) {
		initHeader();
		// cate is sent as the constant 1 here; carBrandsTrade sends 0 to the same URL.
		params.put("cate", 1);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_CAR_BRANDS, params, handler);
	}

	public void carBrandsTrade(int cate, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("cate", 0);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_CAR_BRANDS, params, handler);
	}

	/**
	 * The seller id goes in the path and page in the query. sellerOnsell uses the same shape with
	 * URL_SELLER_ONSELL.
	 */
	public void sellerSeeks(int sellerId, int page,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_SELLER_SEEKS + String.valueOf(sellerId), params,
				handler);
	}

	public void sellerOnsell(int sellerId, int page,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("page", page);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_SELLER_ONSELL + String.valueOf(sellerId), params,
				handler);
	}

	/**
	 * Same URL as addFavorCollect, with the sale id in the path: delete removes the favourite and
	 * put adds it.
	 */
	public void cancelFavorCollect(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_FAVOR_SALES + String.valueOf(id), handler);
	}

	public void addFavorCollect(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpPutWebServiceJson(
				URLTools.URL_FAVOR_SALES + String.valueOf(id), handler);
	}

	/**
	 * Fetches one sale by the id in its path, with no query values. editSaleDetails adds edit=1 to
	 * the same URL.
	 */
	public void dealsSales(int id, JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_DEALES_SALES + String.valueOf(id), handler);
	}

	/**
	 * Unlike the id-in-path favourites, brand favourites share one URL and carry brand_id as a
	 * parameter. The delete helper removes the brand here, and addFavorBrand posts it.
	 */
	public void delecteFavorBrand(int brand_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("brand_id", brand_id);
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_FAVOR_BRAND_LIST, params, handler);
	}

	public void addFavorBrand(int brand_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("brand_id", brand_id);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_FAVOR_BRAND_LIST, params, handler);
	}

	public void favorBrandList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_FAVOR_BRAND_LIST, handler);
	}

	/**
	 * City favourites follow the brand pattern: city_id is a parameter, removal uses delete here
	 * and addfavorCity posts. The list comes from a different constant, URL_FAVOR_CITYLIST.
	 */
	public void deletefavorCity(int city_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("city_id", city_id);
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_FAVOR_ADD_CITY, params, handler);
	}

	public void addfavorCity(int city_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("city_id", city_id);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_FAVOR_ADD_CITY, params, handler);
	}

	public void favorCityList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_FAVOR_CITYLIST, handler);
	}

	/**
	 * Same URL_CITY as cityList, narrowed by the province value.
	 */
	public void newCityList(int province, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("province", province);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_CITY, params,
				handler);
	}

	public void hotCityList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_HOT_CITYLIST, handler);
	}

	/**
	 * city and brand each accept the sentinel "-1", which sends favor_cities=1 or favor_brands=1
	 * instead of a concrete filter; an empty value sends neither. Integer filters and page are
	 * omitted when 0. For example, city "-1", brand "12", price 3 and page 0 send favor_cities=1,
	 * brand=12 and price=3.
	 */
	public void salesList(String city, String brand, int order, int body,
			int inner, int price, int year, int mile, int page,
			JsonHttpResponseHandler handler) {
		initHeader();
		// Excluding "-1" here keeps the sentinel from being sent as a real city value.
		if (!StringUtils.isEmpty(city) && !city.equals("-1")) {
			params.put("city", city);
		}
		// Together with the block above, this makes city "-1" produce only favor_cities=1. The
		// brand checks below follow the same pair pattern.
		if (city.equals("-1")) {
			params.put("favor_cities", 1);
		}
		if (!StringUtils.isEmpty(brand) && !brand.equals("-1")) {
			params.put("brand", brand);
		}
		if (brand.equals("-1")) {
			params.put("favor_brands", 1);
		}
		if (order != 0) {
			params.put("order", order);
		}
		if (body != 0) {
			params.put("body", body);
		}
		if (inner != 0) {
			params.put("inner", inner);
		}
		if (price != 0) {
			params.put("price", price);
		}
		if (year != 0) {
			params.put("year", year);
		}
		if (mile != 0) {
			params.put("mile", mile);
		}
		if (page != 0) {
			params.put("page", page);
		}
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_SALES_List,
				params, handler);
	}

	public void cityList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_CITY,
				handler);
	}

	/**
	 * Creates a sale with the same thirteen unconditional fields as updataMySales, posted to
	 * URL_DEALS_SALES without an id.
	 */
	public void dealSales(int apply_id, int open, String price, int match,
			int city_id, String date, String miles, int body_color,
			int inner_color, int insurance, int index, String description,
			String tips, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("apply_id", apply_id);
		params.put("open", open);
		params.put("price", price);
		params.put("match", match);
		params.put("city_id", city_id);
		params.put("date", date);
		params.put("miles", miles);
		params.put("body_color", body_color);
		params.put("inner_color", inner_color);
		params.put("insurance", insurance);
		params.put("index", index);
		params.put("description", description);
		params.put("tips", tips);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_DEALS_SALES, params, handler);
	}

	public void tagTips(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_CAR_TIPS,
				handler);
	}

	/**
	 * 调用优惠券的方法
	 */
	public void coupons(int status, JsonHttpResponseHandler handler) {
		initHeader();
		// status is always sent, 0 included.
		params.put("status", status);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_COUPONS_LIST, params, handler);
	}

	/**
	 * 积分兑换的方法
	 */
	public void scoressExchange(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_SCORESS_EXCHANGE, handler);
	}

	/**
	 * 签到的方法
	 */
	public void signIn(JsonHttpResponseHandler handler) {
		// A post with no params, so the request carries only the Authorization header set by
		// initHeader.
		initHeader();
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_SIGIN_IN,
				handler);
	}

	/**
	 * 积分获取
	 */

	public void scoress(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_SCORESS,
				handler);
	}

	/**
	 * 获取会员查车记录
	 */
	public void memberCheckRecord(int page, int uid,
			JsonHttpResponseHandler handler) {
		// The page query is built into the URL string rather than put into params. For example,
		// uid 7 and page 2 give URL_MEMBER_DETIALS + "7/reports?page=2".
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_MEMBER_DETIALS + String.valueOf(uid)
						+ "/reports?page=" + String.valueOf(page), handler);
	}

	/**
	 * 获取开屏广告的方法
	 * 
	 * @param handler
	 */
	public void advertisement(JsonHttpResponseHandler handler) {
		// Skips initHeader, so params is not renewed and the client's Authorization header stays
		// as the last initHeader call left it.
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_OPEN_AD,
				handler);
	}

	/**
	 * 向会员手机号发送短信
	 */
	public void memberSendMsm(String phone, JsonHttpResponseHandler handler) {
		initHeader();
		// phone is sent through the get helper as a query value, not in a post body.
		params.put("phone", phone);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_MEMBER_SEND_MSM, params, handler);
	}

	/**
	 * 获取会员信息
	 */
	public void memberDetials(int uid, JsonHttpResponseHandler handler) {
		initHeader();
		// Uses the same base URL as memberCheckRecord, without the /reports suffix.
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_MEMBER_DETIALS + String.valueOf(uid), handler);
	}

	/**
	 * 删除会员
	 */
	public void deleteMember(int uid, JsonHttpResponseHandler handler) {
		initHeader();
		// Targets URL_ADD_MEMBER, the same URL addMember posts to, and picks the member by the uid
		// parameter.
		params.put("uid", uid);
		HttpUtils.getInstance().httpDeleteWebServiceJson(
				URLTools.URL_ADD_MEMBER, params, handler);
	}

	/**
	 * 添加会员
	 */
	public void addMember(String phone, String code,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("phone", phone);
		params.put("code", code);
		// Posts phone and code together to the URL that deleteMember also uses.
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_ADD_MEMBER, params, handler);
	}

	/**
	 * 获得验证通过的会员列表
	 * 
	 * @param page
	 * @param handler
	 */
	public void tradersMembers(int page, JsonHttpResponseHandler handler) {
		initHeader();
		// page is joined into the URL as ?page=N, so it is sent even when 0. For example, page 3
		// gives URL_TRADERS_MEMBERS + "?page=3".
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_TRADERS_MEMBERS + "?page=" + String.valueOf(page),
				handler);
	}

	/**
	 * 上传营业执照
	 * 
	 * @param license
	 * @param identity
	 * @param card
	 * @param trader_type
	 * @param handler
	 */
	public void uploadCertificate(File license, File identity, File card,
			int trader_type, JsonHttpResponseHandler handler)
			throws FileNotFoundException {
		initHeader();
		// RequestParams.put with a File declares FileNotFoundException, which is why this method
		// throws it. The three File values are stored as file parts, and trader_type is turned
		// into text first.
		params.put("license", license);
		params.put("identity", identity);
		params.put("card", card);
		params.put("trader_type", String.valueOf(trader_type));
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_TRADER_INFO, params, handler);
	}

	public void uploadCertificateWithoutLicense(File identity, File card, int trader_type,
			JsonHttpResponseHandler handler) throws FileNotFoundException {
		// Same upload as uploadCertificate without the license part, sent to the same URL that
		// tradersInfo reads with a get.
		initHeader();
		params.put("identity", identity);
		params.put("card", card);
		params.put("trader_type", String.valueOf(trader_type));
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_TRADER_INFO, params, handler);
	}

	/**
	 * 获取认证信息
	 * 
	 * @param handler
	 */
	public void tradersInfo(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_TRADER_INFO, handler);
	}

	/**
	 * 注册操作
	 * 
	 * @param phone
	 * @param password
	 * @param handler
	 */
	public void register(String phone, String password, int source,JsonHttpResponseHandler handler) {
		// source is sent as an int next to phone and password; login sends the same three keys to
		// URL_Login.
		initHeader();
		params.put("phone", phone);
		params.put("password", password);
		params.put("source", source);
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Register, params, handler);
	}

	/**
	 * 
	 * 登录操作
	 * 
	 * @param phone
	 * @param password
	 * @param handler
	 */
	public void login(String phone, String password, int source,
			JsonHttpResponseHandler handler) {
		// initHeader still runs here, so the Authorization header reflects whatever login state
		// App holds at the moment of the call.
		initHeader();
		params.put("phone", phone);
		params.put("password", password);
		params.put("source", source);
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Login,
				params, handler);
	}

	/**
	 * 升级
	 * 
	 * @param handler
	 */
	public void update(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_Update,
				handler);
	}

	/**
	 * 退出
	 * 
	 * @param handler
	 */
	public void logout(JsonHttpResponseHandler handler) {
		// This method does not change App's login state. initHeader keeps adding the header until
		// App reports getLogin() of 0 or less.
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_Logout,
				handler);
	}

	/**
	 * 发送验证码操作
	 * 
	 * @param phone
	 */
	public void sendVerificationCode(String phone, int isSignup,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("phone", phone);
		params.put("is_signup", isSignup);
		// Logs the assembled params, phone and is_signup, before the request is sent. is_signup is
		// passed through unchanged as an int.
		LogUtils.d("WebServiceUtilsendCode", params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Send_SMS,
				params, handler);
	}

	/**
	 * 验证操作
	 * 
	 * @param code
	 * @param handler
	 */
	public void verifyCode(String phone, String code,
			JsonHttpResponseHandler handler) {
		initHeader();
		// Posts phone together with the code to URL_Verify.
		params.put("phone", phone);
		params.put("code", code);
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Verify,
				params, handler);
	}

	/**
	 * 重置密码
	 * 
	 * @param password
	 * @param handler
	 */
	public void forgetPassword(String phone, String password,
			JsonHttpResponseHandler handler) {
		// Takes phone explicitly, unlike resetPassword, which sends only the new password.
		initHeader();
		params.put("phone", phone);
		params.put("password", password);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Forget_Password, params, handler);
	}

	/**
	 * 重置密码
	 * 
	 * @param password
	 * @param handler
	 */
	public void resetPassword(String password, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("password", password);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Reset_Password, params, handler);
	}

	/**
	 * 重置手机号
	 * 
	 * @param phone
	 * @param handler
	 */
	public void resetMobile(String phone, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("phone", phone);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Reset_Mobile, params, handler);
	}

	/**
	 * 验证密码
	 * 
	 * @param password
	 * @param handler
	 */
	public void verifyPassword(String password, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("password", password);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Verify_Password, params, handler);
	}

	/**
	 * 修改用户名和性别
	 * 
	 * @param nickName
	 * @param sex
	 * @param handler
	 */
	public void modifyNameSex(String nickName, String sex,
			JsonHttpResponseHandler handler) {
		// name and sex both go to URL_UPDATE_PROFILE. userModifyNumber posts only phone to the
		// same URL, so that endpoint receives whichever keys the caller set.
		initHeader();
		params.put("name", nickName);
		params.put("sex", sex);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_UPDATE_PROFILE, params, handler);
	}

	/**
	 * 修改用户手机号
	 * 
	 * @param phone
	 * @param handler
	 */
	public void userModifyNumber(String phone,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("phone", phone);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_UPDATE_PROFILE, params, handler);
	}

	/**
	 * 获取用户数据
	 * 
	 * @param phone
	 * @param id
	 * 
	 * @param handler
	 */
	public void getUserInfo(String phone, int id, JsonHttpResponseHandler handler) {
		initHeader();
		// phone is included only while App reports a login above zero; id is always sent.
		if (App.getInstance().getLogin() > 0) {
			params.put("phone", phone);
		}
		params.put("id", id);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_USER_SHOW,
				params, handler);
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @param handler
	 */
	public void feeback(String content, JsonHttpResponseHandler hander) {
		initHeader();
		params.put("content", content);
		// The phone comes from App's username rather than a parameter, and only when logged in.
		// content is always sent.
		if (App.getInstance().getLogin() > 0) {
			params.put("phone", App.getInstance().getUsername());
		}
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Feedback,
				params, hander);
	}

	/**
	 * 删除报告
	 * 
	 * @param id
	 * @param handler
	 */
	public void deleteReport(int id, JsonHttpResponseHandler handler) {
		initHeader();
		// Sends id in the params of a post rather than using the delete helper or an id URL.
		params.put("id", id);
		LogUtils.v("deleteReport",id+"");
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_REPORT_DELETE, params, handler);
	}

	/**
	 * 编辑备注
	 * 
	 * @param id
	 * @param remark
	 * @param handler
	 */
	public void updateRemark(int id, String remark,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("id", id);
		params.put("remark", remark);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Update_Remark, params, handler);
	}

	/**
	 * 获取常用品牌
	 * 
	 * @param handler
	 */
	public void brand(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_BRAND,
				handler);
	}

	/**
	 * 获取品牌
	 * 
	 * @param VIN
	 * @param handler
	 */
	public void getbrand(String VIN, JsonHttpResponseHandler handler) {
		initHeader();
		// The key is the upper-case VIN here, while the insurance lookups use a lower-case vin.
		params.put("VIN", VIN);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_CHECK_BRAND, params, handler);
	}

	/**
	 * 获取通知
	 * 
	 * @param handler
	 */
	public void getNotifications(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_NOTIFICATION, handler);
	}

	/**
	 * 删除通知
	 * 
	 * @param handler
	 */
	public void delNotifications(JsonHttpResponseHandler handler) {
		initHeader();
		params.put("", "");
		// Posts to the same URL that getNotifications reads with a get.
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_NOTIFICATION, params, handler);
	}

	/**
	 * 获取查车记录
	 * 
	 * @param page
	 * @param keyword
	 * @param status
	 * @param handler
	 */
	public void reportList(int page, String keyword, String status,
			JsonHttpResponseHandler handler) {
		initHeader();
		// page is dropped when 0, and keyword is dropped when it equals the empty string. status
		// is always sent.
		if (page != 0) {
			params.put("page", page);
		}
		if (!keyword.equals("")) {
			params.put("keyword", keyword);
		}

		params.put("status", status);
		// Logs the final params after all optional values are in.
		LogUtils.v("reportList",params.toString());
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_REPORT_LIST, params, handler);
	}

	/**
	 * 
	 * 获取我的套餐
	 * 
	 * @param status
	 * @param handler
	 */
	public void mypackge(int status, JsonHttpResponseHandler handler) {
		initHeader();
		// status is always sent, 0 included.
		params.put("status", status);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_My_Package,
				params, handler);
	}

	/**
	 * 获得众筹列表
	 */
	public void crowdfundingList(JsonHttpResponseHandler handler) {
		initHeader();
		// phone is attached only for logged-in users and is taken from App's username.
		if (App.getInstance().getLogin() > 0) {
			params.put("phone", App.getInstance().getUsername());
		}
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_CROWDFUNDING_LIST, params, handler);
	}

	/**
	 * 
	 * 获取发现列表
	 * 
	 * @param handler
	 */
	public void discoverList(JsonHttpResponseHandler handler) {
		// Like advertisement, this skips initHeader: params is not renewed, and the Authorization
		// header is whatever the last initHeader call set.
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_discover_List, handler);
	}

	/**
	 * 获取活动详情
	 */
	public void activityDetail(int id, JsonHttpResponseHandler handler) {
		initHeader();
		// id is always sent, and phone is added from App's username only when logged in. The id is
		// then logged.
		params.put("id", id);
		if (App.getInstance().getLogin() > 0) {
			params.put("phone", App.getInstance().getUsername());
		}
		LogUtils.v("activityDetail",id+"");
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_ACTIVITY_DETAIL, params, handler);
	}

	/**
	 * 获取可用广告列表
	 * 
	 * @param handler
	 */
	public void adList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_Ad_List,
				handler);
	}

	/**
	 * 获取套餐即将过期数量
	 * 
	 * @param handler
	 */
	public void packageAboutToExpireCount(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_Package_About_To_Expire_Count, handler);
	}

	/**
	 * 
	 * 套餐调用,按状态获取套餐
	 * 
	 * @param status
	 * @param handler
	 */
	public void packageOverage(long status, JsonHttpResponseHandler handler) {
		initHeader();
		// status is a long here. newPackageOverage hits the same URL_Choice with no status at all.
		params.put("status", status);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_Choice,
				params, handler);
	}

	/**
	 * 
	 * 套餐调用,不需要参数
	 * 
	 * @param handler
	 */
	public void newPackageOverage(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_Choice,
				handler);
	}

	/**
	 * 套餐调用方式
	 * 
	 * @param VIN
	 * @param brand_id
	 * @param plate_number
	 * @param motor_number
	 * @param handler
	 */
	public void useChoice(String VIN, int brand_id, String plate_number,
			String motor_number, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("VIN", VIN);
		params.put("brand_id", brand_id);
		// The log runs before plate_number and motor_number are added, so it shows only VIN and
		// brand_id even when those are set.
		LogUtils.v("useChoice",params.toString());
		// Each optional value is added only when Util.isStringNotNull accepts it.
		if (Util.isStringNotNull(plate_number)) {
			params.put("plate_number", plate_number);
		}
		if (Util.isStringNotNull(motor_number)) {
			params.put("motor_number", motor_number);
		}
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Use_Choice,
				params, handler);
	}

	/**
	 * Overload that also sends report_id. Its log runs after every put, so it shows the full
	 * request.
	 */
	public void useChoice(String VIN, int report_id, int brand_id,
			String plate_number, String motor_number,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("VIN", VIN);
		params.put("report_id", report_id);
		params.put("brand_id", brand_id);
		if (Util.isStringNotNull(plate_number)) {
			params.put("plate_number", plate_number);
		}
		if (Util.isStringNotNull(motor_number)) {
			params.put("motor_number", motor_number);
		}
		LogUtils.v("useChoice",params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Use_Choice,
				params, handler);
	}

	/**
	 * 创建报告
	 * 
	 * @param VIN
	 * @param brand_id
	 * @param plate_number
	 * @param motor_number
	 * @param handler
	 */
	public void createReport(String VIN, int brand_id, String plate_number,
			String motor_number, JsonHttpResponseHandler handler) {
		// Uses the same fields and rules as the first useChoice overload, but posts to
		// URL_Report_Create and logs after all values are in.
		initHeader();
		params.put("VIN", VIN);
		params.put("brand_id", brand_id);
		if (Util.isStringNotNull(plate_number)) {
			params.put("plate_number", plate_number);
		}
		if (Util.isStringNotNull(motor_number)) {
			params.put("motor_number", motor_number);
		}
		LogUtils.v("createChoice",params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Report_Create,
				params, handler);
	}

	/**
	 * 获得套餐列表
	 * 
	 * @param handler
	 */
	public void purchasePackageList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_PACKAGE_LIST, handler);
	}

	/**
	 * 生成订单
	 * 
	 * @param amount
	 * @param pay_type
	 * @param handler
	 */
	public void orderPurchase(float amount, int pay_type,
			JsonHttpResponseHandler handler) {
		initHeader();
		// amount is a float here, whereas payPackage and payCrowdfunding send it as a String.
		params.put("amount", amount);
		params.put("pay_type", pay_type);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Order_Purchase, params, handler);
	}

	/**
	 * 购买套餐
	 * 
	 * @param amount
	 * @param pay_type
	 * @param orderable_id
	 * @param handler
	 */
	public void payPackage(String amount, int pay_type, int orderable_id,
			JsonHttpResponseHandler handler) {
		initHeader();
		// Posts to URL_Pay_Package, the same URL as payPackageForAndroid, which sends count and an
		// optional coupon instead of amount.
		params.put("amount", amount);
		params.put("pay_type", pay_type);
		params.put("orderable_id", orderable_id);
		LogUtils.v("payPackage",params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Pay_Package,
				params, handler);
	}

	/**
	 * 
	 * 套餐购买,参数为数量，支付类型，套餐类型，优惠券（-1为不使用）
	 */
	public void payPackageForAndroid(String count, int pay_type,
			int orderable_id, int coupon_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("count", count);
		params.put("pay_type", pay_type);
		params.put("orderable_id", orderable_id);
		// For example, coupon_id 5 sends coupon_id=5, while coupon_id -1 sends no coupon key at
		// all.
		if (coupon_id != -1) {
			params.put("coupon_id", coupon_id);
		}
		LogUtils.v("payPackageForAndroid",params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_Pay_Package,
				params, handler);
	}

	/**
	 * 支付订单
	 * 
	 * @param pay_type
	 * @param order_id
	 * @param handler
	 */
	public void payOrder(int pay_type, String order_id,
			JsonHttpResponseHandler handler) {
		initHeader();
		params.put("pay_type", pay_type);
		params.put("order_id", order_id);
		// android=1 is a constant added to every payOrder request.
		params.put("android", 1);
		LogUtils.v("payOrder",params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_ORDER_PAY,
				params, handler);
	}

	/**
	 * 支付众筹
	 * 
	 * @param amount
	 * @param pay_type
	 * @param orderable_id
	 * @param handler
	 */
	public void payCrowdfunding(String amount, int pay_type, int orderable_id,
			JsonHttpResponseHandler handler) {
		// Sends the same three keys as payPackage, posted to URL_Pay_Crowdfunding.
		initHeader();
		params.put("amount", amount);
		params.put("pay_type", pay_type);
		params.put("orderable_id", orderable_id);
		LogUtils.v("payCrowd",params.toString());
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Pay_Crowdfunding, params, handler);
	}

	public void participantList(int crowdfunding_id,
			JsonHttpResponseHandler handler) {
		initHeader();
		// Follows the same logged-in phone rule as crowdfundingList, and crowdfunding_id is always
		// sent.
		if (App.getInstance().getLogin() > 0) {
			params.put("phone", App.getInstance().getUsername());
		}
		params.put("crowdfunding_id", crowdfunding_id);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_Crowdfunding_Participant, params, handler);
	}

	public void getCities(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_GET_CITIES,
				handler);
	}

	public void checkCitiesInfo(String city, JsonHttpResponseHandler handler) {
		initHeader();
		// city is the only value and is always sent.
		params.put("city", city);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_CHECK_CITY_INFO, params, handler);
	}

	public void getIllegalInfor(String city, String plate_num, String VIN,
			String engine_num, String isNeedDrivingLicense,
			JsonHttpResponseHandler handler) {
		initHeader();
		// All five values are sent as given, with isNeedDrivingLicense as a String; none is
		// skipped when empty.
		params.put("city", city);
		params.put("plate_num", plate_num);
		params.put("VIN", VIN);
		params.put("engine_num", engine_num);
		params.put("isNeedDrivingLicense", isNeedDrivingLicense);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_GET_WEIZHANG_DETAIL, params, handler);
	}

	/**
	 * The no-argument overload lists entries from URL_GET_WEIZHANG_LIST. The int overload below
	 * fetches one entry from URL_GET_WEIZHANG_SHOW and passes id as a query value.
	 */
	public void getIllegalList(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_GET_WEIZHANG_LIST, handler);
	}

	public void getIllegalList(int id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("id", id);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_GET_WEIZHANG_SHOW, params, handler);
	}

	public void deleteDestory(int id, JsonHttpResponseHandler handler) {
		initHeader();
		// Posts the id in params rather than in the path.
		params.put("id", id);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_GET_WEIZHANG_DESTORY, params, handler);
	}

	public void readNews(int id, JsonHttpResponseHandler handler) {
		initHeader();
		// Posts one notification id to URL_NOTIFICATION_READ.
		params.put("id", id);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_NOTIFICATION_READ, params, handler);
	}

	public void createOrder(String city, String plate_num, String engine_num,
			String VIN, String orderCode, String uniqueCode,
			JsonHttpResponseHandler handler) {
		initHeader();
		// All six values, including orderCode and uniqueCode, are sent unconditionally.
		params.put("city", city);
		params.put("plate_num", plate_num);
		params.put("engine_num", engine_num);
		params.put("VIN", VIN);
		params.put("orderCode", orderCode);
		params.put("uniqueCode", uniqueCode);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_CAR_LIFE_CREATE_ORDER, params, handler);
	}

	public void userOrder(String status, JsonHttpResponseHandler handler) {
		initHeader();
		// status is a String here, unlike the int status of coupons and mypackge.
		params.put("status", status);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_GET_USER_ORDER, params, handler);
	}

	public void getOrderDetail(String order_id, JsonHttpResponseHandler handler) {
		initHeader();
		// getOrderDetail, validateOrder and cancelOrder all identify the order by an order_id
		// String in params, not in the URL.
		params.put("order_id", order_id);
		HttpUtils.getInstance().httpGetWebServiceJson(
				URLTools.URL_GET_ORDER_DETAIL, params, handler);
	}

	public void validateOrder(String order_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("order_id", order_id);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_Validate_Order, params, handler);
	}

	public void vinSearch(String vin, JsonHttpResponseHandler handler) {
		initHeader();
		// Uses the upper-case VIN key, matching getbrand.
		params.put("VIN", vin);
		HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_VIN_SEARCH,
				params, handler);
	}

	public void emissions(JsonHttpResponseHandler handler) {
		initHeader();
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_EMISSION,
				handler);
	}

	public void cancelOrder(String order_id, JsonHttpResponseHandler handler) {
		initHeader();
		params.put("order_id", order_id);
		HttpUtils.getInstance().httpPostWebServiceJson(
				URLTools.URL_CANCEL_ORDER, params, handler);
	}
	public void updateLicese(String vin,String lid, JsonHttpResponseHandler handler){
		initHeader();
		// vin and lid go as query values of a get request.
		params.put("vin", vin);
		params.put("lid",lid);
		HttpUtils.getInstance().httpGetWebServiceJson(URLTools.URL_UPATE_LICESE, params, handler);
	}
	/**
	 * Call this first in every request method. It replaces params with an empty RequestParams, so
	 * any params.put made before it would be lost. When getLogin() is above zero it also sets the
	 * Authorization header on the shared HttpUtils client; otherwise (logged out, or after a 701)
	 * it removes it.
	 */
	public void initHeader() {
		params = new RequestParams();
		// The login check runs on every request, so a change in App's login state takes effect on
		// the next call.
		if (App.getInstance().getLogin() > 0) {
			// The header value has the form Token token=<access token>,phone=<username>, with no
			// spaces around the comma.
			String token = "Token token=" + App.getInstance().getAccessToken()
					+ ","+"phone="+App.getInstance().getUsername();
			HttpUtils.getInstance().addHeader("Authorization", token);
		} else {
			// Removing the header keeps a token set by an earlier logged-in call from being sent
			// once getLogin() is 0 or less.
			HttpUtils.getInstance().removeHeader("Authorization");
		}

	}
}
