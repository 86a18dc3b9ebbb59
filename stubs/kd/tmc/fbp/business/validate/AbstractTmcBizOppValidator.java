/*
 * Stand-in for the treasury common library's base of operation validators: an error recorded on a
 * bill keeps that bill out of the operation.
 */
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractTmcBizOppValidator {

    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("id", "billstatus"));
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities);

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getErrors().add(message);
    }
}
