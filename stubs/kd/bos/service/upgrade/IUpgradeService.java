/*
 * Stand-in for the host platform's upgrade hook, called after the upgrade SQL has run.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
