package engine.billing.core.sms.config;

/**
 * 创建计费项的短信记录
 */
public final class SmsFactory {
	/**
	 * @param channel
	 *            渠道号，和产品号一起组成收费短信的指令
	 * @param number
	 *            收费短信号码
	 * @param freeNumber
	 *            免费短信号码
	 * @param price
	 *            每条短信的价格（元）
	 */
	public static SmsRecord create(String channel, String product, String number, String freeNumber, String price) {
		SmsRecord record = new SmsRecord();
		record.setPaidNumber(number == null ? "" : number);
		record.setPaidCode(channel + product);
		record.setFreeNumber(freeNumber == null ? "" : freeNumber);
		record.setCount(1);
		record.setPrice(Integer.parseInt(price));
		return record;
	}
}
