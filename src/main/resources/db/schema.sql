-- Tables read by the form layer through kd.bos.db.DB (H2 syntax).

-- Script plugins of forms and KingScript sources.
CREATE TABLE IF NOT EXISTS t_meta_pluginscript (
	fid VARCHAR(36) NOT NULL PRIMARY KEY,
	fclassname VARCHAR(255),
	fscriptnumber VARCHAR(255),
	fscriptcontext_tag CLOB,
	fscripttype VARCHAR(10),
	fmodifydate TIMESTAMP,
	fisv VARCHAR(50),
	fscriptmodule VARCHAR(255),
	fenginetype VARCHAR(10),
	fbizappid VARCHAR(50)
);

-- System parameter forms per subsystem.
CREATE TABLE IF NOT EXISTS T_BAS_SYSPARACONSOLE (
	FID BIGINT NOT NULL PRIMARY KEY,
	FSUBSYSTEM VARCHAR(100),
	FENABLED CHAR(1) DEFAULT '1',
	FFORMID VARCHAR(100)
);

-- Telephone number rules per country.
CREATE TABLE IF NOT EXISTS t_cts_telephoneformat (
	fid BIGINT NOT NULL PRIMARY KEY,
	fcountryid BIGINT,
	fdigit VARCHAR(50),
	fsegment VARCHAR(255),
	fischeck CHAR(1) DEFAULT '1'
);

-- Gray-upgrade records of forms (read by kd.bos.metagray.MetaGrayService).
CREATE TABLE IF NOT EXISTS t_meta_graymeta (
	fformid VARCHAR(100) NOT NULL PRIMARY KEY,
	fmainappid VARCHAR(50)
);
