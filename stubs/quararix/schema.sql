-- Stand-in for the Quararix platform's repository tables the module reads and writes, and the stand-in's catalog (t_catalog) and module versions.
CREATE TABLE IF NOT EXISTS t_fileresource (c_id VARCHAR(255) PRIMARY KEY, c_name VARCHAR(255), c_alias VARCHAR(255), c_type VARCHAR(50), c_content CLOB, c_desc VARCHAR(2000), c_setting CLOB, c_orgname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_funclist (c_funcid VARCHAR(255) PRIMARY KEY, c_funcname VARCHAR(255), c_funcalias VARCHAR(255), c_funcdesc VARCHAR(2000), c_sysid VARCHAR(50), c_pfuncid VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_role (c_roleid VARCHAR(255) PRIMARY KEY, c_rolename VARCHAR(255), c_rolealias VARCHAR(255), c_roledesc VARCHAR(2000));
CREATE TABLE IF NOT EXISTS t_role_func (c_roleid VARCHAR(255) NOT NULL, c_funcid VARCHAR(255) NOT NULL, PRIMARY KEY (c_roleid, c_funcid));
CREATE TABLE IF NOT EXISTS t_catalog (c_id VARCHAR(255) PRIMARY KEY, c_name VARCHAR(255), c_alias VARCHAR(255), c_type VARCHAR(50), c_parent VARCHAR(255), c_desc VARCHAR(2000), c_order INT DEFAULT 0, c_image VARCHAR(2000), c_denied BOOLEAN DEFAULT FALSE);
CREATE TABLE IF NOT EXISTS t_moduleversion (c_module VARCHAR(255) PRIMARY KEY, c_version VARCHAR(50));
INSERT INTO t_catalog (c_id, c_name, c_alias, c_type, c_order) SELECT 'DEFAULT_TREENODE', 'DEFAULT_TREENODE', '资源目录', 'DEFAULT_TREENODE', 0 WHERE NOT EXISTS (SELECT 1 FROM t_catalog WHERE c_id = 'DEFAULT_TREENODE');
