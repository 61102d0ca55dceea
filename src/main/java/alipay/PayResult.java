package alipay;

import java.util.Map;

import usercenter.UserCenterAliManager;

// 支付宝返回的 resultStatus={..};result={..};memo={..}
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		Map<String, String> map = UserCenterAliManager.str2map(rawResult);
		resultStatus = map.get("resultStatus");
		result = map.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
