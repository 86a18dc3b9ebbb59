/*
 * Checks that each entity's selected country falls within its chosen region scope. The "regions"
 * value picks one of three country filters. That filter and the country's id go into one
 * bd_country lookup, and no row back means a mismatch. Entities without a country are skipped.
 * Each failing entity gets its own error message, and the loop goes on to the rest.
 */
package kd.tmc.bdim.business.validate.bondlimit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.common.helper.CountryHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @description: 发行地域范围
 */
public class BondLimitOpValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds the two fields that validate reads, so they are loaded with each entity.
        List<String> sel = super.getSelector();
        sel.add("regions");
        sel.add("country");
        return sel;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject entity = extendedDataEntity.getDataEntity();
            String regions = entity.getString("regions");
            DynamicObject country = entity.getDynamicObject("country");
            if (country != null) {
                // The cast assumes the country's primary key is a Long.
                Long countryId = (Long) country.getPkValue();
                QFilter idFilter = new QFilter("id", "=", countryId);
                // "mainland" and "hmt" choose their own filters; any other value, including null
                // or empty, falls to the overseas filter.
                QFilter qFilter;
                // 境内
                if ("mainland".equals(regions)) {
                    qFilter = CountryHelper.getChinaFilter();
                } else if ("hmt".equals(regions)) {
                    // 港澳台
                    qFilter = CountryHelper.getHMTFilter();
                } else {
                    // 境外
                    qFilter = CountryHelper.getOverSeasFilter();
                }
                // Both filters must hold on the same row, so a null result means this country id
                // does not satisfy the region filter or no longer exists.
                DynamicObject res = QueryServiceHelper.queryOne("bd_country", "id", new QFilter[]{idFilter, qFilter});
                if (res == null) {
                    addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("地域范围与国家/地区不相符，请核对。", "BondLimitUnAuditOpValidator_1", "tmc-bdim-business"));
                }
            }

        }
    }
}
