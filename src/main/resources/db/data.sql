-- Seed rows, run by kd.bos.db.DB after schema.sql.

-- System parameter forms: "fi" by its plain subsystem, "cloud/fi" through the typed lookup; "gl" is disabled.
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FSUBSYSTEM, FENABLED, FFORMID) VALUES (1, 'fi', '1', 'demo_param');
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FSUBSYSTEM, FENABLED, FFORMID) VALUES (2, 'cloud/fi', '1', 'demo_param');
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FSUBSYSTEM, FENABLED, FFORMID) VALUES (3, 'gl', '0', 'demo_param');

-- A form whose metadata is missing during a gray upgrade still answers the app it belongs to.
INSERT INTO t_meta_graymeta (fformid, fmainappid) VALUES ('demo_upgrading', 'demo_app');
