/*
 * Declares lookups into the enumeration dictionary, each keyed by an integer dictionary number:
 * whole trees, flat lists optionally narrowed by a level, root entries, the deepest level, or one
 * entry by code or by f_id.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.dao;

import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;

import java.util.List;

/**
 * 枚举字典表的查询
 */
public interface EnumDao {
    List<EnumDomain> getEnumDomainTrees(int dicno);
    List<EnumDomain> getEnumDomains(int dicno);
    List<EnumDomain> getEnumDomains(int dicno, String maxLevelString);
    List<EnumDomain> getEnumDomains(int dicno, int level);
    List<EnumDomain> getRootEnumDomains(int dicno);
    int getEnumMaxLevel(int dicno);
    EnumDomain getEnumDomainByCodeAndDicno(int dicno, String code);
    EnumDomain getEnumDomainByFid(int f_id);
}
