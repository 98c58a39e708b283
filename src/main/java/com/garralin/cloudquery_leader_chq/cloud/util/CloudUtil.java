/*
 * Converts cloud-query node lists, whose items may be beans or maps, into request objects and
 * result items. Each item goes through fastjson's JSON.toJSON so it can be read as a JSONObject.
 * getCloudServicesFromNodes builds one CloudService per node. changeNotArrayDateToJson serialises
 * a service without its shape array. getCloudQueryItemsFromAnalyzeTypes keeps the nodes of one tag
 * whose analyzeType is in a comma-separated list.
 */
package com.garralin.cloudquery_leader_chq.cloud.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 云查询节点（服务器下发的 id、tag、displayname、analyzeType）与服务之间的换算
 */
public class CloudUtil {

    // 每个节点一项待发送的服务
    public static List<CloudService> getCloudServicesFromNodes(List<?> nodes) {
        List<CloudService> services = new ArrayList<>();
        for (Object item : nodes) {
            // JSON.toJSON turns a bean or map into a JSONObject so its fields can be read by key;
            // the cast fails if an item converts to something else, such as an array or a plain
            // string.
            JSONObject node = (JSONObject) JSON.toJSON(item);
            CloudService service = new CloudService();
            service.nodeId = node.getString("id");
            service.tag = node.getString("tag");
            service.analyzeType_exchange = node.getString("analyzeType");
            services.add(service);
        }
        return services;
    }

    // 请求内容：服务的各字段，不含数组数据(shape)
    public static String changeNotArrayDateToJson(CloudService service) {
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().add("shape");
        return JSON.toJSONString(service, filter);
    }

    // analyzeTypes（逗号分隔）中属于该 tag 的节点
    public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeTypes, String tag, List<?> nodes) {
        List<CloudQueryItem> items = new ArrayList<>();
        if (analyzeTypes == null) {
            return items;
        }
        // Split is exact, so "a, b" yields " b", which does not match "b".
        List<String> types = Arrays.asList(analyzeTypes.split(","));
        for (Object item : nodes) {
            JSONObject node = (JSONObject) JSON.toJSON(item);
            // A null tag argument throws here when there is at least one node.
            if (tag.equals(node.getString("tag")) && types.contains(node.getString("analyzeType"))) {
                items.add(new CloudQueryItem(node.getString("displayname")));
            }
        }
        return items;
    }
}
