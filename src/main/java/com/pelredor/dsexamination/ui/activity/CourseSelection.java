/*
 * Lets the user pick one course from three grids that group subjects by type, then returns the
 * pick to the activity that started this one. onCreate binds an adapter to each empty list through
 * initData before getSubject fetches the subject list, so the adapters exist when the callback
 * fills them. On a passing reply, the JSON "subjects" array becomes Subject objects. Each one is
 * sorted into the list whose QuestionConfig flag equals its subjectType, and the lists are handed
 * back to their adapters. Tapping any cell opens a confirmation dialog; confirming sets RESULT_OK
 * with the Subject under the extra "subject" and finishes.
 */
package com.pelredor.dsexamination.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.domin.Subject;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class CourseSelection extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.course_nurse)
    private GridView nurse;          //护士
    @ViewInject(R.id.course_medicine)
    private GridView medicine;
    @ViewInject(R.id.course_treatment)
    private GridView treatment;

    //数据
    private List<Subject> nurseList = new ArrayList<>();    //护士
    /**
     * The list objects created here are the ones given to the adapters in initData; getSubject
     * clears and refills them in place rather than replacing them.
     */
    private List<Subject> medicineList = new ArrayList<>();
    private List<Subject> treatmentList = new ArrayList<>();

    private CourseAdapter nurseAdapter;             //护士
    private CourseAdapter medicineAdapter;
    private CourseAdapter treatmentAdapter;

    private QuestionHttpDao questionDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection);
        setCenterText("课程选择");
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        initData();
        getSubject();
    }

    private void initData() {
        nurseAdapter = new CourseAdapter(nurseList,this);
        medicineAdapter = new CourseAdapter(medicineList, this);
        treatmentAdapter = new CourseAdapter(treatmentList, this);

        nurse.setAdapter(nurseAdapter);
        medicine.setAdapter(medicineAdapter);
        treatment.setAdapter(treatmentAdapter);
    }

    /**
     * The message is built as HTML so the subject name shows in red. The negative button has a
     * null listener, so it only dismisses and keeps the activity open.
     */
    private void dialog(final Subject subject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(Html.fromHtml("您选择的课程为：<font color='red'>" + subject.getSubjectName() + "</font><br/>\n" +
                "请仔细核对，一旦确认，将无法更改！<br/>"));
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This intent starts nothing. It only carries the Serializable subject back as
                // result data through setResult before finish.
                Intent itent = new Intent(CourseSelection.this, RegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subject", subject);
                itent.putExtras(bundle);
                setResult(RESULT_OK, itent);
                finish();
            }
        }).setNegativeButton("返回", null).create().show();
    }

    //监听点击事件
    @Override
    @OnItemClick({R.id.course_nurse, R.id.course_medicine, R.id.course_treatment})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the grid that was tapped, so position indexes that grid's own list; for
        // example, position 2 in the medicine grid yields medicineList.get(2).
        Subject subject = (Subject) parent.getAdapter().getItem(position);
        dialog(subject);
    }

    /*获取科目列表*/
    private void getSubject() {
        // Without a network, a toast is shown, the grids stay empty and no retry follows.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            // The dao is fetched lazily and kept, so later calls reuse the same instance.
            if (questionDao == null) {
                questionDao = QuestionHttpDao.getInstance(this);
            }
            showProgressDialog();

            questionDao.getSubject(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    Return<Object> returnObject = BaseParserJson.parserJsonByT(responseInfo.result);
                    if (returnObject.isCheckedOk()) {
                        // All three lists are cleared before refilling, so a second successful
                        // load does not duplicate entries.
                        nurseList.clear();
                        medicineList.clear();
                        treatmentList.clear();
                        // The body is parsed a second time, here to pull out the subjects array,
                        // after parserJsonByT has already checked the status.
                        List<Subject> subjects = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("subjects").toString(), Subject.class);
                        for (int i = 0; i < subjects.size(); i++) {
                            // Each subject is tested against all three flags independently. A type
                            // that matches none is dropped, and a null type matches none because
                            // equals is called on the constant; for example, a type equal to
                            // FLAG_COURSE_MEDICINE lands only in medicineList.
                            String type = subjects.get(i).getSubjectType();
                            if (QuestionConfig.FLAG_COURSE_NURSE.equals(type)) {
                                nurseList.add(subjects.get(i));
                            }
                            if (QuestionConfig.FLAG_COURSE_MEDICINE.equals(type)) {
                                medicineList.add(subjects.get(i));
                            }
                            if (QuestionConfig.FLAG_COURSE_TREATMENT.equals(type)) {
                                treatmentList.add(subjects.get(i));
                            }
                        }
                        // Each adapter receives the same list object it was built with in
                        // initData, now holding the new contents.
                        nurseAdapter.setInfos(nurseList);
                        medicineAdapter.setInfos(medicineList);
                        treatmentAdapter.setInfos(treatmentList);
                    } else {
                        ToastUtils.toastMsg(CourseSelection.this, returnObject.getRetMsg());
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(CourseSelection.this, "服务器无响应");
                }
            });

        }
    }

    /**
     * Renders each Subject in a grid as a plain text cell showing its name.
     */
    class CourseAdapter extends NewBaseAdapter<Subject> {

        public CourseAdapter(List<Subject> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh TextView is created on every call and convertView is ignored. Each cell
            // shows only the subject name, with 8-pixel padding and 16sp text.
            TextView textView = new TextView(CourseSelection.this);
            textView.setText(list.get(position).getSubjectName());
            textView.setPadding(8, 8, 8, 8);
            textView.setTextSize(16);
            return textView;
        }
    }

}
