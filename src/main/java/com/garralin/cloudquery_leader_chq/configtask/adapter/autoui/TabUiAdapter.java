/*
 * Renders a list of task fields as form rows in a RecyclerView, one row per ControlTaskField, with
 * the row layout chosen from the field's uiCommon value through getItemViewType and getLayout.
 * bindData first fills an empty field from its default, which may be an expression computed from
 * other fields of the parcel object, then sets visibility and binds the widgets for that row type:
 * radio options, a signature image, a tap-to-choose text, or an editable or read-only text. Taps
 * and edits go out through OnUIActionListener, which must be set before rows react. Typed text is
 * copied into the shared contents map. An edit on a field whose group has a connection also marks
 * that field, so the next bind gives it back focus.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader_chq.configtask.adapter.base.BaseSimpleAdapter;
import com.garralin.cloudquery_leader_chq.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader_chq.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.JEXLUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.wyjz.util.ImageBytesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：任务属性字段适配器
 */
public class TabUiAdapter extends BaseSimpleAdapter<ControlTaskField> {

    //数据记录-缓存
    public HashMap<String, String> contents = new HashMap<>();
    /**
     * Receives row actions; while null, taps on radio, signature and choice rows and connected
     * edits are ignored, and removeListenter puts it back to null.
     */
    private OnUIActionListener onUIActionListener;
    //图斑对象
    private ConfigTaskTuban tb;
    /**
     * Last connected field whose text changed; each bind of an edit row requests focus if its
     * f_fieldname matches this one and clears focus otherwise, so focus survives a refresh started
     * by the listener.
     */
    private ControlTaskField fouceData;

    public TabUiAdapter(ConfigTaskTuban tb) {
        this.tb = tb;
    }

    /*正则验证*/
    private boolean Regex(String regex, String value) {
        // String.matches must match the whole input: with the regex \d+ the input 123 passes and
        // 12a fails; the caller only passes non-empty input.
        return value.matches(regex);
    }

    /**
     * 判断是否为空
     */
    private boolean isNull(TaskField bean) {
        // Counts null, an empty String, a Double of 0.0 and an Integer of 0 as empty, so a numeric
        // field holding zero is overwritten by its default on the next bind.
        if (bean.getValue() == null) {
            return true;
        } else if (bean.getValue() instanceof String && TextUtils.isEmpty(String.valueOf(bean.getValue()))) {
            return true;
        } else if (bean.getValue() instanceof Double && bean.getValue() != null && (double) bean.getValue() == 0.0) {
            return true;
        } else if (bean.getValue() instanceof Integer && (int) bean.getValue() == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void bindData(GwHolder holder, final ControlTaskField item, int position) {
        final TaskField bean = item.taskField;
        final TaskGroupInfo info = item.taskGroup;
        // A default is applied only to an empty field, and it is written into bean.value, so later
        // binds see a filled field and keep it.
        if (isNull(bean) && (bean.getDefaultValue() != null)) {
            DefaultValueBean defaultValueBean = bean.getDefaultValue();
            // With no field list, the stored default value is copied unchanged.
            if (TextUtils.isEmpty(defaultValueBean.getFields())) { //无需截取
                bean.value = defaultValueBean.getValue();
            } else {
                //数组截取一下
                String[] fields = null;
                String fieldstr = defaultValueBean.getFields();
                if (!TextUtils.isEmpty(fieldstr)) {
                    // A list such as a,b splits into two names; a single name becomes a
                    // one-element array.
                    if (fieldstr.contains(",")) {
                        fields = fieldstr.split(",");
                    } else {
                        fields = new String[]{fieldstr};
                    }
                    Map<String, Object> params = new HashMap<>();
                    // Each name takes the value of the first parcel field with the same
                    // f_fieldname; a name with no match is left out of params.
                    for (String field : fields) {
                        for (TaskField f : tb.getTaskFields()) {
                            if (field.equals(f.f_fieldname)) {
                                params.put(field, f.value);
                                break;
                            }
                        }
                    }
                    // The default value is used as the expression and params as its variables:
                    // with fields a and b holding 2 and 3, an expression a+b gives 5.
                    bean.value = JEXLUtil.calculateResult(defaultValueBean.getValue(), params);
                }
            }
        }
        // Row holders are recycled, so both branches reset the layout params; a hidden row gets
        // zero height, and a shown row gets WRAP_CONTENT back after having been hidden.
        if (info.f_visible == 0) {//隐藏
            holder.itemView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(params);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(params);
        }
        if (item.uiCommon == AutoUICommom.RADIO_TYPE) {//单选框
            TextView need = holder.getView(R.id.need_edit);
            TextView nameTv = holder.getView(R.id.name);
            RecyclerView recyclerView = holder.getView(R.id.radio_item);
            if (bean != null) {
                nameTv.setText(bean.f_alias + ":");
                // The required marker shows when f_notnull is 0 and is hidden for any other value.
                need.setVisibility(info.f_notnull == 0 ? View.VISIBLE : View.GONE);
            }
            // An f_code of 0 disables the row; f_code must not be null here.
            if (info.f_code.equals("0")) {
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);
            }
            //枚举值，单选 显示
            if (!TextUtils.isEmpty(bean.f_dicno)) {
                try {
                    // A non-numeric f_dicno throws NumberFormatException, which the catch below
                    // only prints, leaving the option list unbound.
                    List<EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(bean.f_dicno));
                    if (CollectionUtil.isNotEmpty(list)) {//展示枚举类型
                        // Options are keyed by the f_id string, so a repeated id keeps the last
                        // name; HashMap order, not list order, decides the option order.
                        Map<String, String> maps = new HashMap<>();
                        for (int j = 0; j < list.size(); j++) {
                            EnumDomain eb = list.get(j);
                            maps.put(String.valueOf(eb.f_id), eb.f_name);
                        }
                        // The span count equals the option count, so all options sit on one row.
                        GridLayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), maps.size());
                        recyclerView.setLayoutManager(layoutManager);
                        RadioAdapter radioAdapter = new RadioAdapter(bean);
                        recyclerView.setAdapter(radioAdapter);
                        List<RadioBean> beans = new ArrayList<>();
                        Set<String> optionIds = maps.keySet();
                        for (String str : optionIds) {
                            //有选项值处理
                            String val = maps.get(str);
                            EnumDomain enumDomain = null;
                            // The selected domain is found by treating the current value as a
                            // code; an option is checked when its name equals that domain's name,
                            // so a value mapping to a domain named Yes checks the Yes option.
                            if (bean.getValue() != null) {
                                enumDomain = EnumDataManager.getInstance()
                                        .getEnumDomainByCodeAndDicno(Integer.valueOf(bean.f_dicno), String.valueOf(bean.getValue()));
                            }
                            RadioBean ra = new RadioBean(str, val, enumDomain == null ? false:val.equals(enumDomain.f_name));
                            beans.add(ra);
                        }
                        radioAdapter.setDatas(beans);
                        // The click is only passed on with the row and the chosen option; the
                        // field value is not changed here.
                        radioAdapter.setOnRadioClickListener(new RadioAdapter.OnRadioClickListener() {
                            @Override
                            public void onClick(TaskField data, RadioBean childBean, int position) {
                                if (onUIActionListener != null) {
                                    onUIActionListener.onRadioClick(item, childBean);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (item.uiCommon == AutoUICommom.SIGN_TYPE) {//签名
            RelativeLayout innerLay = holder.getView(R.id.sign_p);
            TextView need = holder.getView(R.id.need_edit);
            TextView nameTv = holder.getView(R.id.sign_alian_name);
            RelativeLayout parentLay = holder.getView(R.id.sign_view);
            ImageView signImg = holder.getView(R.id.sign_img);
            ImageView editSign = holder.getView(R.id.sign_icon);
            need.setVisibility(info != null ? (info.f_notnull == 0 ? View.VISIBLE : View.GONE) : View.GONE);
            // A signature value must be a String; it is turned into bytes by ImageBytesUtil and
            // then into a bitmap.
            if (bean.value != null && !TextUtils.isEmpty((String) bean.getValue())) {
                byte[] datas = ImageBytesUtil.decode((String) bean.getValue());
                Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                signImg.setImageBitmap(bitmap);
            } else {
                // Clearing the image stops a recycled row from showing the previous row's
                // signature.
                signImg.setImageDrawable(null);
            }
            nameTv.setText(bean.f_alias + ":");
            if (info.f_code.equals("0")) {
                parentLay.setEnabled(false);
            } else {
                parentLay.setEnabled(true);
            }
            // A disabled parent receives no click from touch, so read-only signature rows never
            // reach onSignClick.
            parentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUIActionListener != null) {
                        onUIActionListener.onSignClick(item);
                    }
                }
            });
        } else if (item.uiCommon == AutoUICommom.MULTI_ONE_LEVEL
                || item.uiCommon == AutoUICommom.SING_ONE_LEVEL
                || item.uiCommon == AutoUICommom.SING_TWO_LEVEL
                || item.uiCommon == AutoUICommom.MULTI_TWO_LEVEL
                || item.uiCommon == AutoUICommom.BOTTOM_DIGLOG_TYPE
                || item.uiCommon == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || item.uiCommon == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || item.uiCommon == AutoUICommom.TIME_TYPE
                || item.uiCommon == AutoUICommom.DATE_TYPE) {//文本选中
            TextView need = holder.getView(R.id.need_edit);
            TextView nameTv = holder.getView(R.id.name);
            TextView contentTv = holder.getView(R.id.tip);
            if (bean != null) {
                nameTv.setText(bean.f_alias + ":");
                need.setVisibility(info != null ? (info.f_notnull == 0 ? View.VISIBLE : View.GONE) : View.GONE);
                String displayValue = "";//展示值
                String value = "";//真实值
                // Several codes are joined with &: with 1&3 and domains named A and C the text
                // becomes A&C& and the trailing & is cut below, and a code with no domain is
                // skipped.
                if (bean.getValue() != null && !TextUtils.isEmpty(String.valueOf(bean.getValue()))) {//获取值
                    value = String.valueOf(bean.getValue());
                    if (!TextUtils.isEmpty(value)) {
                        if (value.contains("&")) {
                            String[] strs = value.split("&");
                            for (String str : strs) {
                                if (!TextUtils.isEmpty(bean.f_dicno)) {
                                    EnumDomain enumDomain = EnumDataManager.getInstance()
                                            .getEnumDomainByCodeAndDicno(Integer.valueOf(bean.f_dicno), str);
                                    if (enumDomain != null) {
                                        displayValue += enumDomain.f_name + "&";
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(bean.f_dicno)) {
                                EnumDomain enumDomain = EnumDataManager.getInstance()
                                        .getEnumDomainByCodeAndDicno(Integer.valueOf(bean.f_dicno), value);
                                if (enumDomain != null) {
                                    displayValue = enumDomain.f_name;
                                }
                            } else {
                                // Without an f_dicno the raw value is shown; a date row keeps only
                                // the text before the first space, and a value starting with a
                                // space is left whole because inx must be above 0.
                                displayValue = bean.value.toString();
                                if (item.uiCommon == AutoUICommom.DATE_TYPE) {
                                    int inx = displayValue.indexOf(" ");
                                    if (inx > 0) {
                                        displayValue = displayValue.substring(0, inx);
                                    }
                                }
                            }
                        }
                    }
                }
                // Removes the separator left after the last name in the multi-code case.
                if (displayValue.endsWith("&")) {
                    displayValue = displayValue.substring(0, displayValue.length() - 1);
                }
                contentTv.setText(TextUtils.isEmpty(displayValue) ? "" : displayValue);
                if (info.f_code.equals("0")) {
                    contentTv.setEnabled(false);
                } else {
                    contentTv.setEnabled(true);
                }
                // The picker is opened by the listener; this adapter never writes the chosen value
                // into the field.
                contentTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onUIActionListener != null) {
                            onUIActionListener.onChoseClick(item);
                        }
                    }
                });
            }
        } else {//编辑框模式
            TextView need = holder.getView(R.id.need_edit);
            TextView nameTv = holder.getView(R.id.field_aliname);
            TextView contentTv = holder.getView(R.id.field_name);
            LinearLayout editlay = holder.getView(R.id.edit_task_ll);
            EditText contentEt = holder.getView(R.id.et_task_fieldvalue);
            ImageView editIv = holder.getView(R.id.edit_iv);
            nameTv.setText(bean.f_alias + ":");
            if (item.uiCommon == AutoUICommom.EDITE_TYPE) {
                editlay.setVisibility(View.VISIBLE);
                contentTv.setVisibility(View.GONE);
                contentEt.setHint(info.f_tip);
                if (info.f_code.equals("0")) {
                    contentEt.setEnabled(false);
                } else {
                    contentEt.setEnabled(true);
                }
                //增加Length控制
                if (bean.f_length != 0) {
                    contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) bean.f_length)});
                } else {
                    contentEt.setFilters(new InputFilter[0]);
                }
                //移除多余的监听
                Object tag = contentEt.getTag();
                if (tag instanceof FieldTextWatcher) {
                    contentEt.removeTextChangedListener((FieldTextWatcher) tag);
                }
                //设置内容值
                if (bean.f_fieldtype.equals("3")) {
                    if (bean.value != null && !TextUtils.isEmpty(bean.value.toString())) {
                        contentEt.setText(new BigDecimal(bean.value.toString()).toString());
                    } else {
                        contentEt.setText(null);
                    }
                } else {
                    contentEt.setText(bean.value == null ? null : String.valueOf(bean.value));
                }
                // For decimal types a value printing as 0.0 shows as empty, in step with isNull
                // treating 0.0 as empty.
                if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(bean.f_fieldtype)) {
                    if (String.valueOf(bean.value).equals("0.0")) {
                        contentEt.setText("");
                    }
                }
                //按照类型处理输入框事件
                if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(bean.f_fieldtype)) {
                    contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // A missing or unreadable precision becomes -1 and adds no filter; a precision
                    // of 0 or more replaces the whole filter array, so the length filter set above
                    // is dropped.
                    int precision = StringUtil.getInt(bean.f_precision, -1);//小数位数
                    if (precision >= 0) {
                        contentEt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(precision)});
                    }
                } else if (Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(bean.f_fieldtype)) {
                    contentEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    contentEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                }
                //编辑监听
                FieldTextWatcher fieldTextWatcher = new FieldTextWatcher(holder, contents, item);
                contentEt.addTextChangedListener(fieldTextWatcher);
                contentEt.setTag(fieldTextWatcher);
                // Input is checked against f_regexp only when focus leaves the field; a failure
                // shows a toast and clears the text, and the watcher then records an empty string.
                contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            String input = contentEt.getText() == null ? null : contentEt.getText().toString().trim();
                            if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(info.f_regexp)) {
                                boolean regEx = Regex(info.f_regexp, input);
                                if (!regEx) {//不合法,提示，并清空内容
                                    String msg = "请输入正确的" + bean.f_alias;
                                    Toast.makeText(holder.itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
                                    contentEt.setText(null);
                                }
                            }
                        }
                    }
                });
                // fouceData is set only by a connected field's watcher, so plain edit rows just
                // clear focus.
                if (fouceData != null && item.taskField.f_fieldname.equals(fouceData.taskField.f_fieldname)) {
                    contentEt.requestFocus();
                } else {
                    contentEt.clearFocus();
                }
                // A read-only field whose value matches a domain of its dictionary shows the
                // domain name as plain text instead of the editor; a null value is looked up as
                // the text null.
                if (info.f_code.equals("0") && !TextUtils.isEmpty(bean.f_dicno)) {//有值的切换
                    EnumDomain enumDomain = EnumDataManager.getInstance()
                            .getEnumDomainByCodeAndDicno(Integer.valueOf(bean.f_dicno), String.valueOf(bean.getValue()));
                    if (enumDomain != null) {//展示枚举类型
                        editlay.setVisibility(View.GONE);
                        contentTv.setVisibility(View.VISIBLE);
                        contentTv.setText(TextUtils.isEmpty(enumDomain.f_name) ? "" : enumDomain.f_name);
                    }
                }
            } else if (item.uiCommon == AutoUICommom.TEXT_TYPE) {//纯文本显示
                // Text rows show the raw value, replaced by the domain name when the value matches
                // a domain of f_dicno.
                editlay.setVisibility(View.GONE);
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(bean.value == null ? "" : String.valueOf(bean.value));
                if (!TextUtils.isEmpty(bean.f_dicno)) {
                    EnumDomain enumDomain = EnumDataManager.getInstance()
                            .getEnumDomainByCodeAndDicno(Integer.valueOf(bean.f_dicno), String.valueOf(bean.getValue()));
                    if (enumDomain != null) {
                        contentTv.setText(TextUtils.isEmpty(enumDomain.f_name) ? "" : enumDomain.f_name);
                    }
                }
            }
            //必填
            need.setVisibility(info != null ? (info.f_notnull == 0 ? View.VISIBLE : View.GONE) : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's uiCommon value, so getLayout receives it directly.
        return datas.get(position).uiCommon;
    }

    @Override
    protected int getLayout(int viewType) {
        // The radio and signature types have their own layouts, all choice types share one, and
        // every other value, edit and text rows included, uses the layout holding the views the
        // last branch of bindData looks up.
        if (viewType == AutoUICommom.RADIO_TYPE) {
            //单选
            return R.layout.gw_radiogroup;
        } else if (viewType == AutoUICommom.SIGN_TYPE) {
            //签名
            return R.layout.gw_sign_layout;
        } else if (viewType == AutoUICommom.MULTI_ONE_LEVEL
                || viewType == AutoUICommom.SING_ONE_LEVEL
                || viewType == AutoUICommom.SING_TWO_LEVEL
                || viewType == AutoUICommom.MULTI_TWO_LEVEL
                || viewType == AutoUICommom.BOTTOM_DIGLOG_TYPE
                || viewType == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || viewType == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || viewType == AutoUICommom.TIME_TYPE
                || viewType == AutoUICommom.DATE_TYPE) {
            return R.layout.gw_auto_ui_chose_layout;
        } else {
            return R.layout.item_config_tab_ui_recycler;
        }
    }

    /**
     * After this, row taps and connected edits reach no one until a new listener is set.
     */
    public void removeListenter() {
        this.onUIActionListener = null;
    }

    public void setOnUIActionListener(OnUIActionListener onUIActionListener) {
        this.onUIActionListener = onUIActionListener;
    }

    /**
     * Callbacks for the host screen, which owns opening pickers and signature capture and storing
     * the results.
     */
    public interface OnUIActionListener {
        void onRadioClick(ControlTaskField data, RadioBean bean);

        void onSignClick(ControlTaskField data);

        void onChoseClick(ControlTaskField data);

        void onEditAfterTextChanged(ControlTaskField data, String text);
    }

    /**
     * One watcher per bind of an edit row, tied to that row's field, so removing it on rebind
     * stops stale writes.
     */
    private class FieldTextWatcher implements TextWatcher {

        private GwHolder holder;
        private ControlTaskField data;
        public HashMap<String, String> contents;
        /**
         * True when the field's group has a non-empty f_connection; only such fields notify the
         * listener and take the focus mark.
         */
        private boolean connected;

        public FieldTextWatcher(GwHolder holder, HashMap<String, String> contents, ControlTaskField data) {
            this.holder = holder;
            this.contents = contents;
            this.data = data;
            this.connected = !TextUtils.isEmpty(data.taskGroup.f_connection);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text is stored by f_fieldname as typed, without trimming, so a later edit of the
            // same field replaces the earlier text.
            if (holder != null && contents != null) {
                //记录
                TaskField bean = data.taskField;
                contents.put(bean.f_fieldname, s.toString());
                if (onUIActionListener != null && connected) {
                    // Setting the focus mark before the callback lets a refresh made inside the
                    // callback put focus back on this field.
                    fouceData = data;
                    onUIActionListener.onEditAfterTextChanged(data, s.toString());
                }
            }
        }
    }
}
