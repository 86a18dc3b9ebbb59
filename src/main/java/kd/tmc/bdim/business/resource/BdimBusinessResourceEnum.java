/*
 * Supplies localized error messages for the bond validators. Each constant wraps a LangBridge that
 * holds default Chinese text and a resource ID. loadKDString resolves the text through
 * MultiLangEnumBridge under the "tmc-bdim-business" system type. CostShareUnAuditValidator_0 is
 * the only text with a %s placeholder, so it must be read through the varargs overload.
 */
package kd.tmc.bdim.business.resource;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum BdimBusinessResourceEnum {

    CostShareUnAuditValidator_0(new LangBridge("单据状态为%s，不允许反审核。", "CostShareUnAuditValidator_0")),
    CostShareUnAuditValidator_1(new LangBridge("债券成本摊销单的后续期间的摊销数据已生成凭证，不允许反审核。", "CostShareUnAuditValidator_1")),
    CostShareUnAuditValidator_2(new LangBridge("存在重新摊销的债券成本摊销单，不允许反审核。", "CostShareUnAuditValidator_2")),
    BondSpecialTermsValidate_0(new LangBridge("回售起始日应晚于或等于起息日。", "BondSpecialTermsValidate_0")),
    BondSpecialTermsValidate_1(new LangBridge("回售起始日应早于或等于到期日。", "BondSpecialTermsValidate_1")),
    BondSpecialTermsValidate_2(new LangBridge("赎回起始日应晚于或等于起息日。", "BondSpecialTermsValidate_2")),
    BondSpecialTermsValidate_3(new LangBridge("赎回起始日应早于或等于到期日。", "BondSpecialTermsValidate_3")),
    BondSpecialTermsValidate_4(new LangBridge("累进利率记录的生效日期应早于或等于到期日。", "BondSpecialTermsValidate_4")),
    BondSpecialTermsValidate_5(new LangBridge("累进利率记录的生效日期应晚于或等于起息日。", "BondSpecialTermsValidate_5")),
    /**
     * Each resource ID repeats its constant name, so a message and its resource entry share one
     * key.
     */
    BondSpecialTermsValidate_6(new LangBridge("累进利率记录的生效日期不能重复。", "BondSpecialTermsValidate_6"));

    private LangBridge bridge;

    BdimBusinessResourceEnum(LangBridge bridge) {
        this.bridge = bridge;
    }

    public String loadKDString() {
        return this.bridge.loadKDString();
    }

    /**
     * The resolved text is passed to String.format, so for CostShareUnAuditValidator_0 a status
     * argument replaces %s. Reading that constant through the no-argument overload would leave %s
     * in the shown message.
     */
    public String loadKDString(Object... args) {
        return String.format(this.bridge.loadKDString(), args);
    }

    private static class LangBridge extends MultiLangEnumBridge {

        /**
         * This one system type is shared by every constant, so all messages resolve under the same
         * resource scope.
         */
        private static final String SYSTEMTYPE = "tmc-bdim-business";

        private LangBridge(String description, String resourceID) {
            super(description, resourceID, SYSTEMTYPE);
        }

    }

}
