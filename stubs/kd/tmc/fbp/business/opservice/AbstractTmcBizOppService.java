/*
 * Stand-in for the treasury common library's base of operation services.
 */
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {

    /** The operation's variables, as the user's action hands them on. */
    protected Map<String, String> operationVariable = new HashMap<>();

    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("id", "billstatus"));
    }

    public void setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;
}
