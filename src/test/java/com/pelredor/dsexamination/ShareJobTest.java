/*
 * Checks the share menus of the question screen and the article screen. Each tap on a menu entry
 * is expected to leave a record: a SendMessageToWX request in WXAPIFactory.sentRequests, or the
 * last ShareAction in ShareAction.lastShare, carrying the expected scene or platform, title, text
 * and link. At the end a reply carrying the last request's transaction is fed to WXEntryActivity,
 * which must finish.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.ui.activity.AnswerQuestionActivity;
import com.pelredor.dsexamination.ui.activity.InformationDetailActivity;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.dsexaminationyao.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareJobTest extends AppTestCase {

	private View shareMenu(Activity activity, int shareIcon) {
		// The latest popup is taken before and after the click, so a popup left over from an
		// earlier share cannot pass as the new one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		activity.findViewById(shareIcon).performClick();
		settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup != before && popup.isShowing());
		return popup.getContentView();
	}

	private SendMessageToWX.Req lastWeChatRequest() {
		// Throws IndexOutOfBoundsException when no request has been recorded.
		return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
	}

	@Test
	public void questionAndArticleAreSharedToWeChatAndOtherPlatforms() throws Exception {
		// sentRequests is static and outlives single tests, so it is emptied first.
		WXAPIFactory.sentRequests.clear();
		Activity main = login(newUser(), "123456");
		click(main, R.id.moduleExercise);
		Activity unit = next(main);
		((ListView) unit.findViewById(R.id.lvUnitExam)).performItemClick(null, 1, 1);
		clickInDialog("顺序练习");
		AnswerQuestionActivity answer = next(unit);
		// Read after the answer screen opens, so this is the question on screen.
		Question q = MyApplication.getmInstance().getAnswerQuestionController().getQuestion();

		shareMenu(answer, R.id.shareQuestion).findViewById(R.id.share_weixin_haoyou).performClick();
		SendMessageToWX.Req req = lastWeChatRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The link is built from the server base URL and the question id, e.g. id 7 gives
		// files/page/question-7.html.
		assertEquals(server.baseUrl() + "files/page/question-" + q.getId() + ".html", req.message.mediaObject.webpageUrl);
		assertEquals(q.getQuestion(), req.message.description);
		assertNotNull(req.message.thumbData);

		shareMenu(answer, R.id.shareQuestion).findViewById(R.id.share_weixin_quan).performClick();
		// The same menu entry set sends to the timeline scene and uses the knowledge name as
		// title.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWeChatRequest().scene);
		assertEquals(q.getKnowName(), lastWeChatRequest().message.title);

		shareMenu(answer, R.id.shareQuestion).findViewById(R.id.qq).performClick();
		assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShare.getPlatform());
		assertEquals(q.getKnowName(), ShareAction.lastShare.getText());
		assertEquals(q.getUrl(), ShareAction.lastShare.getTargetUrl());
		// After the QQ share the test expects the failure toast.
		assertEquals("QQ 分享失败啦", toast());

		click(main, R.id.main_information);
		Activity news = next(main);
		((ListView) news.findViewById(R.id.waterdrop_listview)).performItemClick(null, 0, 0);
		InformationDetailActivity article = next(news);
		// The article screen's share button is navRightText_relativeLayout; qq_kongjian maps to
		// SHARE_MEDIA.QZONE.
		shareMenu(article, R.id.navRightText_relativeLayout).findViewById(R.id.qq_kongjian).performClick();
		assertEquals(SHARE_MEDIA.QZONE, ShareAction.lastShare.getPlatform());
		assertEquals("2024年卫生专业技术资格考试报名通知", ShareAction.lastShare.getText());
		assertEquals(server.baseUrl() + "files/page/info-1.html", ShareAction.lastShare.getTargetUrl());
		shareMenu(article, R.id.navRightText_relativeLayout).findViewById(R.id.share_weixin_quan).performClick();
		assertEquals("2024年卫生专业技术资格考试报名通知", lastWeChatRequest().message.title);
		assertEquals(server.baseUrl() + "files/page/info-1.html", lastWeChatRequest().message.mediaObject.webpageUrl);

		// Error code 0 plus the transaction of the last request form the reply that
		// WXEntryActivity handles.
		Intent reply = new Intent(context, WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)
				.putExtra(WXAPIFactory.EXTRA_RESP_TRANSACTION, lastWeChatRequest().transaction);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
	}
}
