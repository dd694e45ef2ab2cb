-- Seed data of the sync-server stand-in (stubs/java/syncserver/SwingSyncServer.java).
CREATE TABLE sw_sys_company (
    company_ID INT PRIMARY KEY,
    companyCode VARCHAR(20) NOT NULL,
    name VARCHAR(100) NOT NULL,
    syncUrl VARCHAR(200) NOT NULL
);
INSERT INTO sw_sys_company VALUES (1, 'ISB', 'ISB Demo', '/Sync.asmx');
INSERT INTO sw_sys_company VALUES (2, 'NOSYNC', 'No Sync Company', '');
